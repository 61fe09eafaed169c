// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.damage = damage;
    }

    /** Declared here only: EntityDamageByEntityEvent shares this list, so handlers of this event get both. */
    public static HandlerList getHandlerList() { return HANDLERS; }

    public double getDamage() { return damage; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, CUSTOM }
}
