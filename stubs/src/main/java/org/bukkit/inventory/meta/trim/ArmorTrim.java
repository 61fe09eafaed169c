// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.inventory.meta.trim;

public record ArmorTrim(TrimMaterial material, TrimPattern pattern) {
    public TrimPattern getPattern() {
        return pattern;
    }
}
