/*
 * Holds the Coast trim's per-player state in concurrent collections keyed by UUID, and its
 * tunables, which are read once from the "coast." config section. The fields are package-private,
 * so other classes in the package read and write these maps directly. clearForm ends a form by
 * dropping form membership, charge and saved health and by cancelling whichever of the four
 * scheduled tasks exist. The three cooldown-expiry maps are not touched, so a cooldown started
 * during a form still runs after it ends.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.case_.PluginConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.scheduler.BukkitTask;

/**
 * Coast state: per-player form, charge, tasks and cooldown expiries (ms), and the tunables.
 */
public class CoastState {
    // In form; endUltimate(null) iterates it while endUltimateFor removes from it.
    final Set<UUID> inForm = ConcurrentHashMap.newKeySet();
    /**
     * Charge per player; clearForm removes the entry, so charge gathered before a form is spent
     * and counting restarts from nothing.
     */
    final Map<UUID, Double> charge = new ConcurrentHashMap<>();
    final Map<UUID, Double> healthBefore = new ConcurrentHashMap<>(); // health before the form
    // Tasks: aura, form end, beam, dash.
    final Map<UUID, BukkitTask> auraTasks = new ConcurrentHashMap<>(), endTasks = new ConcurrentHashMap<>(),
            beamTasks = new ConcurrentHashMap<>(), dashTasks = new ConcurrentHashMap<>();
    // Cooldown expiries: trident, beam, dash.
    final Map<UUID, Long> tridentReadyAt = new ConcurrentHashMap<>(), beamReadyAt = new ConcurrentHashMap<>(),
            dashReadyAt = new ConcurrentHashMap<>();

    /**
     * Final and set only in the constructor, so a changed config is picked up only by a new
     * CoastState.
     */
    final double chargeTaken, chargeDealt, maxCharge, maxHealth, scale, strikeRadius, strikeDamage, beamRange, aimCone,
            beamMaxDamage, dashSpeed, dashDamage;
    /**
     * Whole-number tunables from getInt; the units each one uses are decided by the code that
     * reads them.
     */
    final int durationSeconds, tridentCooldown, beamRamp, beamDelay, beamCooldown, dashCooldown;

    /**
     * Each field comes straight from one "coast." key, with no range check, so any value the
     * config holds is used as is.
     */
    public CoastState(PluginConfig config) {
        chargeTaken = config.getDouble("coast.charge-taken");
        chargeDealt = config.getDouble("coast.charge-dealt");
        maxCharge = config.getDouble("coast.max-charge");
        durationSeconds = config.getInt("coast.duration");
        maxHealth = config.getDouble("coast.max-health");
        scale = config.getDouble("coast.scale");
        tridentCooldown = config.getInt("coast.trident-cooldown");
        strikeRadius = config.getDouble("coast.strike-radius");
        strikeDamage = config.getDouble("coast.strike-damage");
        beamRange = config.getDouble("coast.beam-range");
        aimCone = config.getDouble("coast.aim-cone");
        beamRamp = config.getInt("coast.beam-ramp");
        beamDelay = config.getInt("coast.beam-delay");
        beamMaxDamage = config.getDouble("coast.beam-max-damage");
        beamCooldown = config.getInt("coast.beam-cooldown");
        dashSpeed = config.getDouble("coast.dash-speed");
        dashDamage = config.getDouble("coast.dash-damage");
        dashCooldown = config.getInt("coast.dash-cooldown");
    }

    /** Ends the player's form state and its tasks and spends the charge; cooldowns stay. */
    void clearForm(UUID id) {
        // Removing the player from inForm, charge and healthBefore here means any code that checks
        // these entries sees the form as over from this point on.
        inForm.remove(id);
        charge.remove(id);
        healthBefore.remove(id);
        // Only the four task maps are swept; remove returns the task it took out, and cancel runs
        // only when one was present, so a player with no beam or dash running is skipped without
        // error.
        for (Map<UUID, BukkitTask> tasks : List.of(auraTasks, endTasks, beamTasks, dashTasks)) {
            BukkitTask task = tasks.remove(id);
            if (task != null) task.cancel();
        }
    }
}
