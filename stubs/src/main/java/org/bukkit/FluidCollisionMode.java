// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER, ALWAYS
}
