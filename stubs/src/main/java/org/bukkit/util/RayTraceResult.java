// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Vector hitPosition;
    private Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this.hitPosition = hitPosition;
        this.hitEntity = hitEntity;
    }

    public RayTraceResult(Vector hitPosition, Block hitBlock) {
        this.hitPosition = hitPosition;
    }

    public Vector getHitPosition() {
        return hitPosition.clone();
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
