// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task that can be scheduled once and cancel itself, also from inside run(). */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotScheduled();
        return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotScheduled();
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    private void checkNotScheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }

    public void cancel() { task().cancel(); }

    private BukkitTask task() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task;
    }
}
