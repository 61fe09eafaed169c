// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    File getDataFolder();

    FileConfiguration getConfig();

    boolean isEnabled();

    Server getServer();

    Logger getLogger();
}
