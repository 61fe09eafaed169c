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
public final class for_ {
    public final Set<UUID> this__2 = ConcurrentHashMap.newKeySet(); // in form
    public final Set<UUID> null__2 = ConcurrentHashMap.newKeySet(); // pending (leaf swirl)
    public final Map<UUID, Double> true__2 = new ConcurrentHashMap<>(); // ult charge
    // Max health and scale bases from before the form
    public final Map<UUID, Double> import_ = new ConcurrentHashMap<>(), native_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> false__2 = new ConcurrentHashMap<>(); // form end time (ms)
    // Tasks: tether aura, duration, slam, trap, toxin
    public final Map<UUID, BukkitTask> while__2 = new ConcurrentHashMap<>(), throw__2 = new ConcurrentHashMap<>(),
        break__2 = new ConcurrentHashMap<>(), catch__2 = new ConcurrentHashMap<>(), class_ = new ConcurrentHashMap<>();
    public final Map<UUID, Set<LivingEntity>> final_ = new ConcurrentHashMap<>(); // tethered, by caster
    public final Map<UUID, Map<UUID, List<BlockDisplay>>> const_ = new ConcurrentHashMap<>(); // tether displays, by caster then target
    public final Map<UUID, Map<Location, Material>> public_ = new ConcurrentHashMap<>(); // saved cage blocks, by target
    // Last use (ms): slam, trap, toxin
    public final Map<UUID, Long> float_ = new ConcurrentHashMap<>(), short_ = new ConcurrentHashMap<>(),
        super_ = new ConcurrentHashMap<>();

    public final double if__3, do__3, for__2, try__2, new__2, byte__2, case__2, radius, scale;
    public final int int__2, char__2, else__2, count;
    public final long switch_, assert_, double_;

    public for_(PluginConfig config) {
        if__3 = config.getDouble("wild.charge-taken");
        do__3 = config.getDouble("wild.charge-dealt");
        for__2 = config.getDouble("wild.max-charge");
        try__2 = config.getDouble("wild.max-health");
        new__2 = config.getDouble("wild.scale");
        int__2 = config.getInt("wild.duration");
        radius = config.getDouble("wild.swirl-radius");
        count = config.getInt("wild.swirl-count");
        scale = config.getDouble("wild.swirl-scale");
        byte__2 = config.getDouble("wild.tether-range");
        case__2 = config.getDouble("wild.tether-hunger-drain");
        switch_ = config.getLong("wild.slam-cooldown");
        assert_ = config.getLong("wild.trap-cooldown");
        double_ = config.getLong("wild.toxin-cooldown");
        char__2 = config.getInt("wild.slam-weakness");
        else__2 = config.getInt("wild.toxin-wither");
    }

    /**
     * Clears the player's form entries; charge and cooldowns stay. The tether, duration and trap
     * tasks are cancelled (cleanupWild restores the cages first); slam and toxin tasks end on their
     * next run, as they check this__2. const_ is left for clearDisplays.
     */
    void if__4(UUID uuid) {
        this__2.remove(uuid);
        null__2.remove(uuid); // a player who quits mid-swirl is never cleared by the swirl
        import_.remove(uuid);
        native_.remove(uuid);
        false__2.remove(uuid);
        final_.remove(uuid);
        for (Map<UUID, BukkitTask> tasks : List.of(while__2, throw__2, catch__2)) {
            BukkitTask task = tasks.remove(uuid);
            if (task != null) task.cancel();
        }
    }
}
