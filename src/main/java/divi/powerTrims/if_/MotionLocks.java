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
public class MotionLocks {
    private static final Map<UUID, Map<String, Lock>> locks = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> savedWalkSpeeds = new ConcurrentHashMap<>();

    public static void push(JavaPlugin plugin, Player player, Vector velocity, String reason, int ticks) {
        lock(plugin, player, reason, ticks, false);
        player.setVelocity(velocity);
    }

    public static void launchUp(JavaPlugin plugin, Player player, double upward, String reason, int ticks) {
        push(plugin, player, new Vector(0, upward, 0), reason, ticks);
    }

    // The last parameter is unused: the one caller passes false.
    public static Lock lock(JavaPlugin plugin, Player player, String reason, int ticks, boolean unused) {
        UUID uuid = player.getUniqueId();
        savedWalkSpeeds.putIfAbsent(uuid, player.getWalkSpeed());
        player.setWalkSpeed(0f);
        Lock lock = new Lock(player, reason);
        Lock replaced = locks.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(reason, lock);
        if (replaced != null) replaced.task.cancel();
        lock.task = new LockExpiryTask(lock).runTaskLater(plugin, ticks);
        return lock;
    }

    public static void teleport(JavaPlugin plugin, Player player, Location location, String reason) {
        player.teleport(location);
    }

    // Drops every lock the player holds.
    public static void releaseAll(Player player, String reason) {
        Map<String, Lock> held = locks.get(player.getUniqueId());
        if (held != null) held.values().forEach(Lock::close);
    }

    /**
     * One lock. Closing a lock that was replaced or already ended does nothing.
     */
    public static final class Lock {
        private final Player player;
        private final String reason;
        private BukkitTask task;

        private Lock(Player player, String reason) {
            this.player = player;
            this.reason = reason;
        }

        public void close() {
            UUID uuid = player.getUniqueId();
            Map<String, Lock> held = locks.get(uuid);
            if (held == null || !held.remove(reason, this)) return;
            task.cancel();
            if (held.isEmpty()) {
                locks.remove(uuid);
                player.setWalkSpeed(savedWalkSpeeds.remove(uuid));
            }
        }
    }
}
