/*
 * Holds one Tide state object that the listener and the effect tasks all read. It has per-player
 * membership sets, charge, activation snapshots, scheduled tasks, guardian lists and cooldown
 * expiry times. Its fixed tunables are read once from tide.* config keys when it is built.
 * clearDominion ends a player's dominion without touching charge or cooldowns.
 */
package divi.powerTrims.void_.for_;

import divi.powerTrims.case_.PluginConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Guardian;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tide state: per-player sets and maps (cooldowns are expiry times in ms) and the tunables read
 * from config.yml.
 */
public class TideState {
    /**
     * inDominion keeps the aura task alive, and transforming keeps the transformation task alive;
     * removing a player from either one stops that task on its next tick.
     */
    final Set<UUID> inDominion = ConcurrentHashMap.newKeySet(), transforming = ConcurrentHashMap.newKeySet();
    /**
     * Charge builds across fights because clearDominion leaves it in place; health and location
     * are snapshots taken when dominion starts.
     */
    final Map<UUID, Double> charge = new ConcurrentHashMap<>(), healthAtActivation = new ConcurrentHashMap<>();
    final Map<UUID, Location> locationAtActivation = new ConcurrentHashMap<>();
    /**
     * auraTasks is not in clearDominion's loop; TideEffects.removeGuardians cancels it together
     * with the guardians.
     */
    final Map<UUID, BukkitTask> buffTasks = new ConcurrentHashMap<>(), healTasks = new ConcurrentHashMap<>(),
            endTasks = new ConcurrentHashMap<>(), vortexTasks = new ConcurrentHashMap<>(),
            auraTasks = new ConcurrentHashMap<>();
    /**
     * Each list is read by the aura task on every tick to keep the guardians circling.
     */
    final Map<UUID, List<Guardian>> healingGuardians = new ConcurrentHashMap<>();
    /**
     * Each value is the time in ms when that ability can be used again; no entry means no cooldown
     * is running.
     */
    final Map<UUID, Long> vortexReadyAt = new ConcurrentHashMap<>(), depthChargeReadyAt = new ConcurrentHashMap<>(),
            blessingReadyAt = new ConcurrentHashMap<>();

    final double chargeTaken, chargeDealt, maxCharge, maxHealth, scale, healPerGuardian, vortexRadius, vortexPull,
            vortexDamage, depthChargeRange, depthChargeRadius, depthChargeDamage, blessingHeal, blessingRadius;
    final int durationSeconds, guardians, healPeriod, vortexTicks, vortexSlowness, vortexCooldown, depthChargeSlowness,
            depthChargeCooldown, blessingRegeneration, blessingWeakness, blessingCooldown;

    /**
     * The values are copied once, so a config reload does not change an existing object.
     */
    public TideState(PluginConfig config) {
        chargeTaken = config.getDouble("tide.charge-taken");
        chargeDealt = config.getDouble("tide.charge-dealt");
        maxCharge = config.getDouble("tide.max-charge");
        durationSeconds = config.getInt("tide.duration");
        maxHealth = config.getDouble("tide.max-health");
        scale = config.getDouble("tide.scale");
        guardians = config.getInt("tide.guardians");
        healPeriod = config.getInt("tide.heal-period");
        healPerGuardian = config.getDouble("tide.heal-per-guardian");
        vortexTicks = config.getInt("tide.vortex-ticks");
        vortexRadius = config.getDouble("tide.vortex-radius");
        vortexPull = config.getDouble("tide.vortex-pull");
        vortexDamage = config.getDouble("tide.vortex-damage");
        vortexSlowness = config.getInt("tide.vortex-slowness");
        vortexCooldown = config.getInt("tide.vortex-cooldown");
        depthChargeRange = config.getDouble("tide.depth-charge-range");
        depthChargeRadius = config.getDouble("tide.depth-charge-radius");
        depthChargeDamage = config.getDouble("tide.depth-charge-damage");
        depthChargeSlowness = config.getInt("tide.depth-charge-slowness");
        depthChargeCooldown = config.getInt("tide.depth-charge-cooldown");
        blessingHeal = config.getDouble("tide.blessing-heal");
        blessingRegeneration = config.getInt("tide.blessing-regeneration");
        blessingRadius = config.getDouble("tide.blessing-radius");
        blessingWeakness = config.getInt("tide.blessing-weakness");
        blessingCooldown = config.getInt("tide.blessing-cooldown");
    }

    /** Ends the player's dominion state and cancels its tasks. Charge and cooldowns stay. */
    void clearDominion(UUID uuid) {
        inDominion.remove(uuid);
        transforming.remove(uuid);
        healthAtActivation.remove(uuid);
        locationAtActivation.remove(uuid);
        // All four task maps are cancelled through the same helper, so a player without a task in
        // one of them is skipped.
        for (Map<UUID, BukkitTask> tasks : List.of(buffTasks, healTasks, endTasks, vortexTasks)) cancel(tasks, uuid);
    }

    /** Cancels and forgets the player's task in that map, if any. */
    static void cancel(Map<UUID, BukkitTask> tasks, UUID uuid) {
        // The task is removed before it is cancelled, so a repeated call finds nothing and does
        // nothing.
        BukkitTask task = tasks.remove(uuid);
        if (task != null) task.cancel();
    }
}
