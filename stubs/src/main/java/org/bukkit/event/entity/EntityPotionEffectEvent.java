// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    private final PotionEffect oldEffect, newEffect;
    private boolean cancelled;

    /**
     * Cause and action are ignored here, unlike Bukkit, which keeps them for getCause and
     * getAction.
     */
    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect oldEffect, PotionEffect newEffect, Cause cause, Action action) {
        super(entity);
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }

    public PotionEffectType getModifiedType() { return (newEffect != null ? newEffect : oldEffect).getType(); }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum Action { ADDED, CHANGED, REMOVED }

    public enum Cause { PLUGIN }
}
