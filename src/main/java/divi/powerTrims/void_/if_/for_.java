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
public class for_ {
    // In form; endUltimate(null) iterates it while endUltimateFor removes from it.
    final Set<UUID> class_ = ConcurrentHashMap.newKeySet();
    final Map<UUID, Double> catch__2 = new ConcurrentHashMap<>(); // charge
    final Map<UUID, Double> const_ = new ConcurrentHashMap<>(); // health before the form
    // Tasks: aura, form end, beam, dash.
    final Map<UUID, BukkitTask> assert_ = new ConcurrentHashMap<>(), double_ = new ConcurrentHashMap<>(),
            super_ = new ConcurrentHashMap<>(), switch_ = new ConcurrentHashMap<>();
    // Cooldown expiries: trident, beam, dash.
    final Map<UUID, Long> final_ = new ConcurrentHashMap<>(), float_ = new ConcurrentHashMap<>(),
            short_ = new ConcurrentHashMap<>();

    final double int__2, new__2, try__2, for__2, do__3, case__2, byte__2, goto__2, null__2, long__2, while__2, throw__2;
    final int if__3, else__2, void__2, true__2, this__2, false__2;

    public for_(PluginConfig config) {
        int__2 = config.getDouble("coast.charge-taken");
        new__2 = config.getDouble("coast.charge-dealt");
        try__2 = config.getDouble("coast.max-charge");
        if__3 = config.getInt("coast.duration");
        for__2 = config.getDouble("coast.max-health");
        do__3 = config.getDouble("coast.scale");
        else__2 = config.getInt("coast.trident-cooldown");
        case__2 = config.getDouble("coast.strike-radius");
        byte__2 = config.getDouble("coast.strike-damage");
        goto__2 = config.getDouble("coast.beam-range");
        null__2 = config.getDouble("coast.aim-cone");
        void__2 = config.getInt("coast.beam-ramp");
        true__2 = config.getInt("coast.beam-delay");
        long__2 = config.getDouble("coast.beam-max-damage");
        this__2 = config.getInt("coast.beam-cooldown");
        while__2 = config.getDouble("coast.dash-speed");
        throw__2 = config.getDouble("coast.dash-damage");
        false__2 = config.getInt("coast.dash-cooldown");
    }

    /** Ends the player's form state and its tasks and spends the charge; cooldowns stay. */
    void if__4(UUID id) {
        class_.remove(id);
        catch__2.remove(id);
        const_.remove(id);
        for (Map<UUID, BukkitTask> tasks : List.of(assert_, double_, super_, switch_)) {
            BukkitTask task = tasks.remove(id);
            if (task != null) task.cancel();
        }
    }
}
