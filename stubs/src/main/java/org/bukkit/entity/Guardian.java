// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

public class Guardian extends Mob {
    {
        width = height = 0.85;
    }
}
