// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

// Nested maps addressed by dotted paths. A missing value falls back to the defaults' value, unless
// the caller passes its own default; numbers convert between int, long and double.
public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        return get(path, defaultValue(path));
    }

    private Object defaultValue(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    public Object get(String path, Object def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return def;
            value = map.get(key);
        }
        return value != null ? value : def;
    }

    private Number defaultNumber(String path) {
        return defaultValue(path) instanceof Number n ? n : 0;
    }

    public int getInt(String path) {
        return getInt(path, defaultNumber(path).intValue());
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, defaultNumber(path).longValue());
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, defaultNumber(path).doubleValue());
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }
}
