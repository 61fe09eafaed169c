// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public abstract class LivingEntity extends Entity implements ProjectileSource {
    double health = 20;
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    // Lowering max health clamps health, as the server does.
    private final AttributeInstance maxHealth = new AttributeInstance(Attribute.MAX_HEALTH, 20,
            () -> health = Math.min(health, getMaxHealth()));
    private final AttributeInstance scale = new AttributeInstance(Attribute.SCALE, 1, () -> {});

    {
        width = 0.6;
        height = 1.8;
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : scale; }

    double getMaxHealth() { return maxHealth.getValue(); }

    public double getHealth() { return health; }

    public void setHealth(double h) {
        if (h < 0 || h > getMaxHealth()) throw new IllegalArgumentException("Health value (" + h + ") must be between 0 and " + getMaxHealth());
        health = h;
        if (h == 0) die();
    }

    /**
     * No EntityDeathEvent is fired here, though the server fires one for each living entity that
     * dies.
     */
    void die() { dead = true; }

    public void damage(double amount) { hurt(new EntityDamageEvent(this, DamageCause.CUSTOM, amount)); }

    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount));
    }

    private void hurt(EntityDamageEvent event) {
        if (dead) return;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The event's damage comes straight off health, with no armour, absorption or no-damage
        // ticks, all of which the server applies.
        health = Math.max(0, health - event.getDamage());
        if (health == 0) die();
    }

    // The box grows with the SCALE attribute, as in 1.21.
    public double getHeight() { return height * scale.getValue(); }

    public double getWidth() { return width * scale.getValue(); }

    public double getEyeHeight() { return getHeight() * 0.85; }

    public org.bukkit.Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (!allowed(new EntityPotionEffectEvent(this, old, effect, Cause.PLUGIN, old == null ? Action.ADDED : Action.CHANGED))) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        PotionEffect old = effects.get(type);
        if (old != null && allowed(new EntityPotionEffectEvent(this, old, null, Cause.PLUGIN, Action.REMOVED))) effects.remove(type);
    }

    private static boolean allowed(EntityPotionEffectEvent event) {
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((t, e) -> e.getDuration() > 0 ? e.withDuration(e.getDuration() - 1) : e);
        // Expired effects are dropped without the EntityPotionEffectEvent the server fires when an
        // effect runs out.
        effects.values().removeIf(e -> e.getDuration() == 0);
    }
}
