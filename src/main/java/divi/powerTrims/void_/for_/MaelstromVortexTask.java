/*
 * Drives the pull phase of the Maelstrom Vortex around a center fixed when it is cast, then ends
 * with one damaging, slowing burst around that center. TideListener starts it on a 2-tick timer
 * and keeps it in vortexTasks, and the task removes that entry itself on its last run. In both the
 * pull and the burst, the caster and players allied with the caster are skipped.
 */
package divi.powerTrims.void_.for_;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Runs every 2 ticks and pulls non-allied living entities toward the fixed cast point until
 * vortexTicks game ticks pass, e.g. 60 gives 30 runs.
 */
final class MaelstromVortexTask extends BukkitRunnable {
    MaelstromVortexTask(TideListener listener, Player player, UUID uuid, Location location) {
        this.player = player;
        this.uuid = uuid;
        this.location = location;
        this.listener = listener;
    }

    /**
     * Counts elapsed game ticks, not runs: it grows by 2 per run to match the 2-tick timer period.
     */
    private int ticks = 0;

    private Player player;

    private UUID uuid;

    private Location location;

    private TideListener listener;

    public final void run() {
        // The pull stops early when the caster becomes invalid or leaves inDominion. A caster who
        // is still valid after leaving inDominion still gets the closing burst.
        if (ticks < listener.state.vortexTicks && this.player.isValid() && listener.state.inDominion.contains(uuid)) {
            // getNearbyEntities searches a box reaching vortexRadius in each direction, so
            // entities near its corners are caught farther out than the radius.
            this.location.getWorld().getNearbyEntities(this.location, listener.state.vortexRadius, listener.state.vortexRadius, listener.state.vortexRadius).forEach((e)->{
                if(e instanceof LivingEntity le && !le.equals(this.player)) {
                    if (le instanceof Player ally && listener.allies.areAllies(this.player.getUniqueId(), ally.getUniqueId())) {
                        return;
                    }
                    // The velocity is replaced, not added to. It points at the center with length
                    // vortexPull, and then its Y part is overwritten with 0.05, giving a slight
                    // lift instead of the true vertical direction.
                    Vector pull = this.location.toVector().subtract(le.getLocation().toVector()).normalize().multiply(listener.state.vortexPull);
                    pull.setY(0.05);
                    le.setVelocity(pull);
                }
            });
            ticks += 2;
        } else {
            // The closing burst uses a fixed 2.5 radius and is skipped if the player is invalid.
            // The vortexTasks entry is still removed in either case.
            if (this.player.isValid()) {
                this.location.getWorld().getNearbyEntities(this.location, 2.5, 2.5, 2.5).forEach((e)->{
                    if(e instanceof LivingEntity le && !le.equals(this.player)) {
                        if (le instanceof Player ally && listener.allies.areAllies(this.player.getUniqueId(), ally.getUniqueId())) {
                            return;
                        }
                        // Damage is credited to the caster as its source.
                        le.damage(listener.state.vortexDamage, this.player);
                        le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, listener.state.vortexSlowness, 1, false, false, true));
                    }
                });
            }
            listener.state.vortexTasks.remove(uuid);
            cancel();
        }
    }
}
