package divi.powerTrims.case_;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads the plugin's live config. Defaults come from the jar's config.yml.
 */
public class PluginConfig {
    private final FileConfiguration config;

    public PluginConfig(FileConfiguration config) {
        this.config = config;
    }

    // Whether the trim's ultimate is enabled (<trim>.enabled).
    public boolean isEnabled(String trim) {
        return config.getBoolean(trim + ".enabled", true);
    }

    public int getInt(String path) {
        return config.getInt(path);
    }

    public double getDouble(String path) {
        return config.getDouble(path);
    }

    public long getLong(String path) {
        return config.getLong(path);
    }
}
