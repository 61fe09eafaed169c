package divi.powerTrims.void_.for_;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Repeats every 20 ticks and grants 40-tick effects so they never lapse between runs. It cancels
 * itself and clears its buffTasks entry once the player leaves inDominion or becomes invalid.
 */
final class DominionBuffTask extends BukkitRunnable {
    private UUID uuid;

    private Player player;

    private TideListener listener;

    DominionBuffTask(TideListener listener, UUID uuid, Player player) {
        this.uuid = uuid;
        this.player = player;
        this.listener = listener;
    }

    public final void run() {
        if (listener.state.inDominion.contains(uuid) && player.isValid()) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 1, false, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, false, false, true));
        } else {
            cancel();
            listener.state.buffTasks.remove(uuid);
        }
    }
}
