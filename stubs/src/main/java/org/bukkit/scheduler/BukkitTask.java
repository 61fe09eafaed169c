// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
