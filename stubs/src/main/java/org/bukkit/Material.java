// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    // Solid blocks come before AIR.
    STONE, DIRT, BEDROCK, CHEST, BLUE_STAINED_GLASS, JUNGLE_LEAVES, MANGROVE_ROOTS, MOSS_BLOCK,
    OAK_FENCE, SCULK, END_PORTAL_FRAME,
    AIR, WATER, END_PORTAL, NETHER_PORTAL,
    // Items.
    CHORUS_FRUIT, TRIDENT, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return ordinal() < AIR.ordinal();
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
