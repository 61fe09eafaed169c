// Stand-in for WorldGuard 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new HashMap<>();

    public void register(Flag<?> flag) {
        if (flags.putIfAbsent(flag.getName(), flag) != null) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
    }

    public Flag<?> get(String name) {
        return flags.get(name);
    }
}
