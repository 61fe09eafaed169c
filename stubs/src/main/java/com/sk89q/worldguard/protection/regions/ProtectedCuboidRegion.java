// Stand-in for WorldGuard 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    private final BlockVector3 min;
    private final BlockVector3 max;

    // Both corners are inside the region.
    public ProtectedCuboidRegion(String id, BlockVector3 min, BlockVector3 max) {
        super(id);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean contains(BlockVector3 p) {
        return p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y() && p.y() <= max.y()
                && p.z() >= min.z() && p.z() <= max.z();
    }
}
