/*
 * Runs the Coast beam one tick at a time while the caster keeps sneaking. CoastListener starts one
 * per player and stores it in state.beamTasks. Each run picks the target again through findTarget
 * and draws the beam. After state.beamDelay ticks it also damages the target, with damage that
 * grows over time. Lost targets and failed line-of-sight checks raise missedTicks, and more than
 * 12 ends the channel, as do releasing sneak and passing tick 100. Every ending goes through stop,
 * which removes the map entry and starts the beam cooldown.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.if_.Messages;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class ChannelTask extends BukkitRunnable {
    /**
     * ticks counts completed runs and drives the power ramp, damage and sound timing. missedTicks
     * counts misses since the last good check.
     */
    private int ticks = 0;
    private int missedTicks = 0;
    private LivingEntity currentTarget;
    private LivingEntity initialTarget;
    private Player player;
    private UUID playerId;
    private CoastListener listener;

    ChannelTask(CoastListener listener, LivingEntity entity, Player player, UUID uuid) {
        this.initialTarget = entity;
        this.player = player;
        this.playerId = uuid;
        this.listener = listener;
        this.currentTarget = this.initialTarget;
    }

    @Override
    public void run() {
        // This is checked before anything else, so releasing sneak ends the channel on the very
        // next tick.
        if (!this.player.isValid() || !this.player.isSneaking()) {
            this.stop("Channeling stopped.");
            return;
        }
        player.addPotionEffect(
                new PotionEffect(PotionEffectType.SLOWNESS, 5, 2, false, false, false));
        // findTarget can switch to another entity in the crosshair, or return null once the old
        // one can no longer be kept.
        this.currentTarget = this.listener.findTarget(this.player, this.currentTarget);
        Location origin = this.player.getEyeLocation().add(0, -0.2, 0);
        // Power ramps from 0.15 to 1.0 over state.beamRamp ticks. With 40, tick 10 gives 0.25 and
        // tick 2 is raised to 0.15. The max(1, …) guard prevents division by zero.
        double power = Math.min(1.0, Math.max(0.15, ((double) this.ticks) / Math.max(1, this.listener.state.beamRamp)));

        if (this.currentTarget == null || !this.currentTarget.isValid() || this.currentTarget.isDead()) {
            // Without a target the counter rises on every tick, so 13 ticks in a row without one
            // stop the channel.
            this.missedTicks++;

            Location display = origin.clone().add(
                    this.player.getEyeLocation().getDirection().normalize().multiply(this.listener.state.beamRange));
            CoastEffects.drawBeam(origin, display, power * 0.6);

            if (this.missedTicks > 12) {
                this.stop("Target lost! Keep aim steady!");
                return;
            }
        } else {
            // Line of sight is tested only every third tick. A failed test adds one and a passing
            // test resets the counter, so with a target present about 13 failed checks, or roughly
            // 39 ticks, are needed to stop.
            if (this.ticks % 3 == 0 && !this.listener.hasLineOfSight(this.player, this.currentTarget)) {
                this.missedTicks++;
            } else if (this.ticks % 3 == 0) {
                this.missedTicks = 0;
            }

            // The beam ends at 60% of the target's height, the same point findTarget uses for its
            // cone check.
            Location display = this.currentTarget.getLocation().add(0, this.currentTarget.getHeight() * 0.60, 0);
            CoastEffects.drawBeam(origin, display, power);
            if (this.ticks % 6 == 0)
                this.player.getWorld().playSound(this.player.getLocation(),
                        Sound.BLOCK_CONDUIT_AMBIENT_SHORT, 0.45f + (float) (power * 0.35), 1f + (float) (power * 0.7));

            if (this.ticks >= this.listener.state.beamDelay) {
                // Damage starts after state.beamDelay ticks and rises 0.5 per tick from 2.0, up to
                // state.beamMaxDamage. Six ticks past the start deals 5.0.
                double damage = Math.min(this.listener.state.beamMaxDamage, 2.0 + ((this.ticks - this.listener.state.beamDelay) * 0.5));
                this.currentTarget.damage(damage, this.player);
                // Impact effects play on every other damaging tick, counted from beamDelay.
                if ((this.ticks - this.listener.state.beamDelay) % 2 == 0) {
                    CoastEffects.beamImpact(display, power);
                }
            } else if (this.ticks % 5 == 0) {
                this.player.getWorld().playSound(this.player.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.5f, 2f);
            }

            if (this.missedTicks > 12) {
                this.stop("Line of sight broken!");
                return;
            }
        }

        // This is reached only when the run did not stop. The run that starts with ticks at 100
        // ends the channel, so it lasts at most 101 runs.
        this.ticks++;
        if (this.ticks > 100)
            this.stop("Channeling finished.");
    }

    /**
     * Every exit path ends here, so the beam cooldown counts from the end of the channel, not its
     * start.
     */
    private void stop(String msg) {
        Messages.sendTrimMessage(this.player, "Coast", ChatColor.RED, msg);
        this.listener.state.beamTasks.remove(this.playerId);
        CoastListener.setCooldown(this.listener.state.beamReadyAt, this.playerId, this.listener.state.beamCooldown);
        this.cancel();
    }
}
