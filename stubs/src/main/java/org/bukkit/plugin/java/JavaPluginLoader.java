// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plug-ins from a jar or a directory holding plugin.yml (main, name, softdepend). */
public final class JavaPluginLoader {
    private final Server server;
    private final File pluginsFolder;

    public JavaPluginLoader(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            return initialize(plugin, (String) description.get("name"), loader,
                    (List<String>) description.getOrDefault("softdepend", List.of()));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot load plug-in " + file, e);
        }
    }

    /** Sets up a plug-in created elsewhere (loader null: it has no resources). */
    public JavaPlugin initialize(JavaPlugin plugin, String name, URLClassLoader loader, List<String> softDepend) {
        plugin.init(server, name, new File(pluginsFolder, name), loader, softDepend);
        return plugin;
    }

    /** Enables the loaded soft dependencies first, as Bukkit's load order does. */
    public void enablePlugin(Plugin plugin) {
        for (String name : ((JavaPlugin) plugin).softDepend) {
            Plugin dependency = server.getPluginManager().getPlugin(name);
            if (dependency != null) enablePlugin(dependency);
        }
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
}
