// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

public abstract class Mob extends LivingEntity {
    public void setTarget(LivingEntity target) {}
}
