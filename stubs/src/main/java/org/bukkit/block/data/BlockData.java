// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
    public Material getMaterial() {
        return material;
    }
}
