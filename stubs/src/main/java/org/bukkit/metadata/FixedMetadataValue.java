// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String asString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean asBoolean() {
        return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : Boolean.parseBoolean(asString());
    }

    @Override
    public int asInt() {
        return value instanceof Number n ? n.intValue() : Integer.parseInt(asString());
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }

    // A fixed value never changes.
    @Override
    public void invalidate() {
    }
}
