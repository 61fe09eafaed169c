// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Set up by JavaPluginLoader; the config is dataFolder/config.yml with the jar's config.yml as defaults. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    List<String> softDepend;
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Bukkit fills these in its constructor and throws unless the plug-in came from its own class
     * loader; this stub checks nothing.
     */
    final void init(Server server, String name, File dataFolder, URLClassLoader loader, List<String> softDepend) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.softDepend = softDepend;
    }

    public void onLoad() {}

    public void onEnable() {}

    public void onDisable() {}

    public final String getName() { return name; }

    public final Server getServer() { return server; }

    public final boolean isEnabled() { return enabled; }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        // A missing resource ends in a NullPointerException from Files.copy, where Bukkit's
        // saveResource throws IllegalArgumentException.
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file of the plug-in's own jar or directory, or null. */
    public InputStream getResource(String filename) {
        try {
            URL url = loader == null ? null : loader.findResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
