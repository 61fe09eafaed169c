// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** Bukkit's Entity as a class; World.spawn places it. Equal only to itself. */
public abstract class Entity {
    private final UUID id = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    double width, height;
    boolean onGround, removed, dead;
    int freezeTicks;

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector v) { velocity = v.clone(); }

    public boolean teleport(Location l) { return teleport(l, TeleportCause.PLUGIN); }

    public boolean teleport(Location l, TeleportCause cause) {
        location = l.clone();
        return true;
    }

    /**
     * Yaw and pitch are stored as given, while Bukkit normalizes the yaw and clamps the pitch to
     * -90..90.
     */
    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public boolean isValid() { return !removed && !dead; }

    public boolean isDead() { return dead; }

    public void remove() { removed = true; }

    public double getHeight() { return height; }

    public double getWidth() { return width; }

    public boolean isOnGround() { return onGround; }

    public void setGlowing(boolean glowing) {}

    public int getFreezeTicks() { return freezeTicks; }

    /**
     * Any value is taken here, negative ones too, while Bukkit throws IllegalArgumentException
     * below zero.
     */
    public void setFreezeTicks(int ticks) { freezeTicks = ticks; }

    /** The other entities whose boxes overlap this entity's box grown by x, y, z. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(
                getLocation().add(0, getHeight() / 2, 0), getWidth() / 2 + x, getHeight() / 2 + y, getWidth() / 2 + z));
        list.remove(this);
        return list;
    }

    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }

    public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }

    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owner);
    }

    /** Stand-in only, called by StandInServer each tick: velocity, gravity, drag, landing on solid blocks. */
    public void tick() {
        if (freezeTicks > 0) freezeTicks--;
        double y = location.getY(), newY = y + velocity.getY(), x = location.getX() + velocity.getX(), z = location.getZ() + velocity.getZ();
        onGround = false;
        if (velocity.getY() <= 0) {
            // Only the column under the entity's centre is checked, and only when falling, and
            // nothing stops sideways motion, unlike the server, which collides the whole box on
            // every side.
            for (int k = (int) Math.floor(y + 1e-6) - 1; k + 1 >= newY; k--) {
                if (getWorld().getType((int) Math.floor(x), k, (int) Math.floor(z)).isSolid()) {
                    newY = k + 1;
                    onGround = true;
                    break;
                }
            }
        }
        location.add(velocity.getX(), newY - y, velocity.getZ());
        double drag = onGround ? 0.6 : 0.91;
        velocity = new Vector(velocity.getX() * drag, onGround ? 0 : (velocity.getY() - 0.08) * 0.98, velocity.getZ() * drag);
    }
}
