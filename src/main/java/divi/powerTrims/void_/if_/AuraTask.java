/*
 * Keeps the Coast form's water effects on one player for as long as the form lasts. CoastListener
 * runs it every 20 ticks and stores it in state.auraTasks. Each 40-tick effect outlasts that
 * period, so it is renewed before it runs out. Once the player leaves state.inForm or is no longer
 * valid, the task cancels itself and drops its own map entry.
 */
package divi.powerTrims.void_.if_;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class AuraTask extends BukkitRunnable {
    private UUID playerId;
    private Player player;
    private CoastListener listener;

    AuraTask(CoastListener listener, UUID uuid, Player player) {
        this.playerId = uuid;
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.state.inForm.contains(this.playerId) || !player.isValid()) {
            cancel();
            listener.state.auraTasks.remove(this.playerId);
            return;
        }
        // Refresh the form's water effects while it is active.
        player.addPotionEffect(
                new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true)
        );
        player.addPotionEffect(
                new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 0, false, false, true)
        );
        player.addPotionEffect(
                new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true)
        );
    }
}
