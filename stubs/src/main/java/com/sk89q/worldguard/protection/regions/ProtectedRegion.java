// Stand-in for WorldGuard 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

public abstract class ProtectedRegion {
    private final String id;
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    protected ProtectedRegion(String id) {
        // Accepts any id as given, unlike WorldGuard, which rejects ids with invalid characters.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public <V> void setFlag(Flag<V> flag, V value) {
        flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    public abstract boolean contains(BlockVector3 point);
}
