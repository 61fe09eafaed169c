package divi.powerTrims.if_;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Motion locks: a player moved by an ability cannot steer meanwhile. Each lock has a reason and
 * a duration; while a player holds any lock its walk speed is 0, and the walk speed saved at the
 * first lock comes back when the last one ends. A new lock with a held reason replaces the old
 * one and its timer.
 */
public class do_ {
    private static final Map<UUID, Map<String, if_>> locks = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> savedWalkSpeeds = new ConcurrentHashMap<>();

    public static void if__3(JavaPlugin plugin, Player player, Vector velocity, String reason, int ticks) {
        if__5(plugin, player, reason, ticks, false);
        player.setVelocity(velocity);
    }

    public static void if__4(JavaPlugin plugin, Player player, double upward, String reason, int ticks) {
        if__3(plugin, player, new Vector(0, upward, 0), reason, ticks);
    }

    // The last parameter is unused: the one caller passes false.
    public static if_ if__5(JavaPlugin plugin, Player player, String reason, int ticks, boolean unused) {
        UUID uuid = player.getUniqueId();
        savedWalkSpeeds.putIfAbsent(uuid, player.getWalkSpeed());
        player.setWalkSpeed(0f);
        if_ lock = new if_(player, reason);
        if_ replaced = locks.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(reason, lock);
        if (replaced != null) replaced.task.cancel();
        lock.task = new LockExpiryTask(lock).runTaskLater(plugin, ticks);
        return lock;
    }

    public static void if__6(JavaPlugin plugin, Player player, Location location, String reason) {
        player.teleport(location);
    }

    // Drops every lock the player holds.
    public static void if__7(Player player, String reason) {
        Map<String, if_> held = locks.get(player.getUniqueId());
        if (held != null) held.values().forEach(if_::close);
    }

    /**
     * One lock. Closing a lock that was replaced or already ended does nothing.
     */
    public static final class if_ {
        private final Player player;
        private final String reason;
        private BukkitTask task;

        private if_(Player player, String reason) {
            this.player = player;
            this.reason = reason;
        }

        public void close() {
            UUID uuid = player.getUniqueId();
            Map<String, if_> held = locks.get(uuid);
            if (held == null || !held.remove(reason, this)) return;
            task.cancel();
            if (held.isEmpty()) {
                locks.remove(uuid);
                player.setWalkSpeed(savedWalkSpeeds.remove(uuid));
            }
        }
    }
}
