// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A flat world: blocks below y = 0 are stone unless set, the rest air. No chunks, no generation. */
public class World {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {}

    public Location getSpawnLocation() { return new Location(this, 0.5, 0, 0.5); }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 0 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** The entities still valid (dead and removed ones leave the world). */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }

    public <T extends Entity> T addEntity(T entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location l, Class<T> type) { return spawn(l, type, null); }

    /** Creates the entity, lets the consumer set it up, then adds it (as Bukkit does). */
    public <T extends Entity> T spawn(Location l, Class<T> type, Consumer<? super T> setup) {
        T e;
        try {
            e = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException x) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), x);
        }
        e.teleport(l);
        if (setup != null) setup.accept(e);
        return addEntity(e);
    }

    /** Entities whose bounding box overlaps the box of half-size x, y, z around the location. */
    public Collection<Entity> getNearbyEntities(Location c, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            double w = e.getWidth() / 2;
            if (Math.abs(l.getX() - c.getX()) < x + w && Math.abs(l.getZ() - c.getZ()) < z + w
                    && l.getY() < c.getY() + y && l.getY() + e.getHeight() > c.getY() - y) list.add(e);
        }
        return list;
    }

    /** The nearest entity passing the filter whose box, widened by raySize, the ray meets. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
            Predicate<Entity> filter) {
        double[] o = {start.getX(), start.getY(), start.getZ()}, d = unit(direction);
        RayTraceResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity e : getEntities()) {
            if (filter != null && !filter.test(e)) continue;
            Location l = e.getLocation();
            double w = e.getWidth() / 2 + raySize, near = -Double.MAX_VALUE, far = Double.MAX_VALUE;
            double[] lo = {l.getX() - w, l.getY() - raySize, l.getZ() - w};
            double[] hi = {l.getX() + w, l.getY() + e.getHeight() + raySize, l.getZ() + w};
            for (int i = 0; i < 3; i++) {
                if (d[i] == 0) {
                    if (o[i] < lo[i] || o[i] > hi[i]) far = -1;
                    continue;
                }
                double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
                near = Math.max(near, Math.min(a, b));
                far = Math.min(far, Math.max(a, b));
            }
            double t = near < 0 ? far : near; // from inside the box: where the ray leaves it
            if (far >= near && far >= 0 && t <= maxDistance && t < bestDistance) {
                bestDistance = t;
                best = new RayTraceResult(at(o, d, t), e);
            }
        }
        return best;
    }

    /** Walks the blocks along the ray; the first non-air one (water only unless NEVER) is hit where the ray enters it. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode mode) {
        double[] o = {start.getX(), start.getY(), start.getZ()}, d = unit(direction), next = new double[3], step = new double[3];
        int[] b = new int[3], s = new int[3];
        for (int i = 0; i < 3; i++) {
            b[i] = (int) Math.floor(o[i]);
            s[i] = (int) Math.signum(d[i]);
            step[i] = Math.abs(1 / d[i]);
            next[i] = s[i] == 0 ? Double.MAX_VALUE : (s[i] > 0 ? b[i] + 1 - o[i] : o[i] - b[i]) * step[i];
        }
        for (double t = 0; t <= maxDistance; ) {
            Block block = getBlockAt(b[0], b[1], b[2]);
            Material m = block.getType();
            if (!m.isAir() && (m != Material.WATER || mode != FluidCollisionMode.NEVER)) return new RayTraceResult(at(o, d, t), block);
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[a];
            b[a] += s[a];
            next[a] += step[a];
        }
        return null;
    }

    private static double[] unit(Vector v) {
        double l = v.length();
        return new double[] {v.getX() / l, v.getY() / l, v.getZ() / l};
    }

    private static Vector at(double[] o, double[] d, double t) {
        return new Vector(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t);
    }

    public void spawnParticle(Particle particle, Location l, int count) {}

    public void spawnParticle(Particle particle, Location l, int count, double dx, double dy, double dz, double extra) {}

    public <T> void spawnParticle(Particle particle, Location l, int count, double dx, double dy, double dz, double extra, T data) {}

    public void playSound(Location l, Sound sound, float volume, float pitch) {}
}
