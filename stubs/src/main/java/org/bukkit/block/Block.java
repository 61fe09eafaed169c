// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A view of one position in a world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.getType(x, y, z); }

    public void setType(Material type) { world.setType(x, y, z, type); }

    /** The same position in the same world. */
    @Override
    public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
