// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in server ticks; a delay below 1 means the next tick. */
public interface BukkitScheduler {
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
