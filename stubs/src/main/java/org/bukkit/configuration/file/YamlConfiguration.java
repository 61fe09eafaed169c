// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    // A missing or unreadable file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (IOException ignored) {
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.setRoot(new Yaml().load(reader));
        return config;
    }

    public void loadFromString(String contents) {
        setRoot(new Yaml().load(contents));
    }

    private void setRoot(Map<String, Object> map) {
        root = map != null ? map : new LinkedHashMap<>();
    }
}
