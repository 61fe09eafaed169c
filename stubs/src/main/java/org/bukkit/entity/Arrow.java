// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

public class Arrow extends Projectile {
    {
        width = height = 0.5;
    }
}
