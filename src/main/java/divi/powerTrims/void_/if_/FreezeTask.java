/*
 * Holds the trident cinematic in place by running every tick from CoastListener. On each run it
 * refreshes freeze ticks, heavy Slowness and Jump Boost on every online player listed in
 * cinematicPlayers. It also turns the players in the center's world so their eyes face
 * cinematicCenter. It ends by calling resetCinematic when its ticks run out or the center becomes
 * null.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class FreezeTask extends BukkitRunnable {
    private int ticksLeft;
    private int duration;
    private CoastListener listener;

    FreezeTask(CoastListener listener, int duration) {
        this.duration = duration;
        this.listener = listener;
        // The two extra ticks keep the freeze going briefly past the strike. A duration of 40
        // gives 42 freezing runs, and the 43rd resets.
        this.ticksLeft = this.duration + 2;
    }

    @Override
    public void run() {
        // The value is tested before the decrement, so the reset happens on the run that sees
        // zero.
        if (this.ticksLeft-- <= 0 || this.listener.cinematicCenter == null) {
            this.listener.resetCinematic();
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (this.listener.cinematicPlayers.contains(player.getUniqueId()) && player.isValid()) {
                player.setFreezeTicks(40);
                player.addPotionEffect(
                        new PotionEffect(PotionEffectType.SLOWNESS, 10, 10, false, false, false));
                player.addPotionEffect(
                        new PotionEffect(PotionEffectType.JUMP_BOOST, 10, 250, false, false, false));

                if (!player.getWorld().equals(this.listener.cinematicCenter.getWorld()))
                    continue;
                Vector lookVector = this.listener.cinematicCenter.toVector()
                        .subtract(player.getEyeLocation().toVector());
                // A player whose eye sits on the center has no direction to face, so that player
                // is not turned.
                if (lookVector.lengthSquared() < 0.0001)
                    continue;

                Location rotated = player.getLocation().clone();
                rotated.setDirection(lookVector.normalize());
                player.setRotation(rotated.getYaw(), rotated.getPitch());
            }
        }
    }
}
