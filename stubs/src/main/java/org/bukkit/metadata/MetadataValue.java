// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Plugin getOwningPlugin();
}
