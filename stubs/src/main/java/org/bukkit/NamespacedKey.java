// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public NamespacedKey(Plugin plugin, String key) {
    }
}
