// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isCancelled();

    void cancel();
}
