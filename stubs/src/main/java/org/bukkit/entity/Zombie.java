// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

public class Zombie extends Mob {
    {
        height = 1.95;
    }
}
