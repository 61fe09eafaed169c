// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in server ticks; a delay below 1 means the next tick. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);
}
