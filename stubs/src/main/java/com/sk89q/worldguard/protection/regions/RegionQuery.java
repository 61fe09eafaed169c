// Stand-in for WorldGuard 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    // As WorldGuard: DENY in any region at the point wins, then ALLOW, else each flag's default.
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        BlockVector3 point = location.toBlockPoint();
        boolean allow = false;
        for (StateFlag flag : flags) {
            StateFlag.State value = null;
            for (ProtectedRegion region : container.get(location.getExtent()).getRegions().values()) {
                StateFlag.State set = region.getFlag(flag);
                if (set != null && value != StateFlag.State.DENY && region.contains(point)) value = set;
            }
            if (value == null) value = flag.getDefault();
            if (value == StateFlag.State.DENY) return false;
            allow |= value == StateFlag.State.ALLOW;
        }
        return allow;
    }
}
