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
public class for_ {
    final Set<UUID> native_ = ConcurrentHashMap.newKeySet(), public_ = ConcurrentHashMap.newKeySet();
    final Map<UUID, Double> import_ = new ConcurrentHashMap<>(), return_ = new ConcurrentHashMap<>();
    final Map<UUID, Location> static_ = new ConcurrentHashMap<>();
    final Map<UUID, BukkitTask> finally_ = new ConcurrentHashMap<>(), package_ = new ConcurrentHashMap<>(),
            extends_ = new ConcurrentHashMap<>(), abstract_ = new ConcurrentHashMap<>(), private_ = new ConcurrentHashMap<>();
    final Map<UUID, List<Guardian>> continue_ = new ConcurrentHashMap<>();
    final Map<UUID, Long> strictfp_ = new ConcurrentHashMap<>(), boolean_ = new ConcurrentHashMap<>(),
            default_ = new ConcurrentHashMap<>();

    final double int__2, new__2, try__2, for__2, do__3, else__2, null__2, true__2, throw__2, catch__2, const_,
            class_, super_, short_;
    final int if__3, guardians, goto__2, false__2, while__2, break__2, final_, float_, switch_, assert_, double_;

    public for_(PluginConfig config) {
        int__2 = config.getDouble("tide.charge-taken");
        new__2 = config.getDouble("tide.charge-dealt");
        try__2 = config.getDouble("tide.max-charge");
        if__3 = config.getInt("tide.duration");
        for__2 = config.getDouble("tide.max-health");
        do__3 = config.getDouble("tide.scale");
        guardians = config.getInt("tide.guardians");
        goto__2 = config.getInt("tide.heal-period");
        else__2 = config.getDouble("tide.heal-per-guardian");
        false__2 = config.getInt("tide.vortex-ticks");
        null__2 = config.getDouble("tide.vortex-radius");
        true__2 = config.getDouble("tide.vortex-pull");
        throw__2 = config.getDouble("tide.vortex-damage");
        while__2 = config.getInt("tide.vortex-slowness");
        break__2 = config.getInt("tide.vortex-cooldown");
        catch__2 = config.getDouble("tide.depth-charge-range");
        const_ = config.getDouble("tide.depth-charge-radius");
        class_ = config.getDouble("tide.depth-charge-damage");
        final_ = config.getInt("tide.depth-charge-slowness");
        float_ = config.getInt("tide.depth-charge-cooldown");
        super_ = config.getDouble("tide.blessing-heal");
        switch_ = config.getInt("tide.blessing-regeneration");
        short_ = config.getDouble("tide.blessing-radius");
        assert_ = config.getInt("tide.blessing-weakness");
        double_ = config.getInt("tide.blessing-cooldown");
    }

    /** Ends the player's dominion state and cancels its tasks. Charge and cooldowns stay. */
    void if__4(UUID uuid) {
        native_.remove(uuid);
        public_.remove(uuid);
        return_.remove(uuid);
        static_.remove(uuid);
        for (Map<UUID, BukkitTask> tasks : List.of(finally_, package_, extends_, abstract_)) cancel(tasks, uuid);
    }

    /** Cancels and forgets the player's task in that map, if any. */
    static void cancel(Map<UUID, BukkitTask> tasks, UUID uuid) {
        BukkitTask task = tasks.remove(uuid);
        if (task != null) task.cancel();
    }
}
