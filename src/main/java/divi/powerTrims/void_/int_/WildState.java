package divi.powerTrims.void_.int_;

import divi.powerTrims.case_.PluginConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitTask;

/**
 * Wild trim state, keyed by player UUID, and its tunables from config.yml.
 */
public final class WildState {
    public final Set<UUID> inForm = ConcurrentHashMap.newKeySet();
    public final Set<UUID> pending = ConcurrentHashMap.newKeySet(); // during the leaf swirl
    public final Map<UUID, Double> charge = new ConcurrentHashMap<>();
    // Max health and scale bases from before the form
    public final Map<UUID, Double> originalMaxHealth = new ConcurrentHashMap<>(), originalScale = new ConcurrentHashMap<>();
    public final Map<UUID, Long> endTimes = new ConcurrentHashMap<>(); // form end time (ms)
    // Tasks: tether aura, duration, slam, trap, toxin
    public final Map<UUID, BukkitTask> tetherTasks = new ConcurrentHashMap<>(), durationTasks = new ConcurrentHashMap<>(),
        slamTasks = new ConcurrentHashMap<>(), trapTasks = new ConcurrentHashMap<>(), toxinTasks = new ConcurrentHashMap<>();
    public final Map<UUID, Set<LivingEntity>> tethered = new ConcurrentHashMap<>(); // by caster
    public final Map<UUID, Map<UUID, List<BlockDisplay>>> tetherDisplays = new ConcurrentHashMap<>(); // by caster, then target
    public final Map<UUID, Map<Location, Material>> savedCages = new ConcurrentHashMap<>(); // saved cage blocks, by target
    // Last use (ms): slam, trap, toxin
    public final Map<UUID, Long> slamUsedAt = new ConcurrentHashMap<>(), trapUsedAt = new ConcurrentHashMap<>(),
        toxinUsedAt = new ConcurrentHashMap<>();

    public final double chargeTaken, chargeDealt, maxCharge, maxHealth, formScale, tetherRange, hungerDrain, radius,
        scale;
    public final int durationSeconds, slamWeakness, toxinWither, count;
    public final long slamCooldown, trapCooldown, toxinCooldown;

    public WildState(PluginConfig config) {
        chargeTaken = config.getDouble("wild.charge-taken");
        chargeDealt = config.getDouble("wild.charge-dealt");
        maxCharge = config.getDouble("wild.max-charge");
        maxHealth = config.getDouble("wild.max-health");
        formScale = config.getDouble("wild.scale");
        durationSeconds = config.getInt("wild.duration");
        radius = config.getDouble("wild.swirl-radius");
        count = config.getInt("wild.swirl-count");
        scale = config.getDouble("wild.swirl-scale");
        tetherRange = config.getDouble("wild.tether-range");
        hungerDrain = config.getDouble("wild.tether-hunger-drain");
        slamCooldown = config.getLong("wild.slam-cooldown");
        trapCooldown = config.getLong("wild.trap-cooldown");
        toxinCooldown = config.getLong("wild.toxin-cooldown");
        slamWeakness = config.getInt("wild.slam-weakness");
        toxinWither = config.getInt("wild.toxin-wither");
    }

    /**
     * Clears the player's form entries; charge and cooldowns stay. The tether, duration and trap
     * tasks are cancelled (cleanupWild restores the cages first); slam and toxin tasks end on their
     * next run, as they check inForm. tetherDisplays is left for clearDisplays.
     */
    void clearForm(UUID uuid) {
        inForm.remove(uuid);
        pending.remove(uuid); // a player who quits mid-swirl is never cleared by the swirl
        originalMaxHealth.remove(uuid);
        originalScale.remove(uuid);
        endTimes.remove(uuid);
        tethered.remove(uuid);
        for (Map<UUID, BukkitTask> tasks : List.of(tetherTasks, durationTasks, trapTasks)) {
            BukkitTask task = tasks.remove(uuid);
            if (task != null) task.cancel();
        }
    }
}
