/*
 * Draws an expanding ring of water and dust particles around a fixed center for ten ticks and
 * applies Slowness to what it catches. The radius grows from 1.5 by 0.8 blocks per tick. The
 * particle count is tied to the radius, so spacing along the ring stays about the same. Non-player
 * living entities anywhere in the query box are slowed, while players must also be within the ring
 * radius plus half a block.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class SlownessPulseTask extends BukkitRunnable {
    private int tick = 0;
    private int maxTicks = 10;
    private Location center;
    private World world;

    SlownessPulseTask(Location center, World world) {
        this.center = center;
        this.world = world;
    }

    @Override
    public final void run() {
        if (this.tick >= this.maxTicks) {
            this.cancel();
            return;
        }

        // Tick 0 gives a radius of 1.5 with 18 particles, and the last drawn tick, 9, gives 8.7
        // with 104 particles.
        double radius = 1.5 + (this.tick * 0.8);
        int particles = (int) (radius * 12);

        // Draw expanding ring
        for (int i = 0; i < particles; i++) {
            double angle = 2 * Math.PI * i / particles;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            Location pLoc = this.center.clone().add(x, 0.15, z);
            this.world.spawnParticle(Particle.FALLING_WATER, pLoc, 1, 0.1, 0, 0.1, 0);

            // Every third ring point also gets a dust transition particle.
            if (i % 3 == 0) {
                this.world.spawnParticle(Particle.DUST_COLOR_TRANSITION, pLoc,
                        1, 0, 0, 0, 0,
                        new Particle.DustTransition(Color.AQUA, Color.fromRGB(0, 50, 80), 1.5f));
            }
        }

        // Apply Slowness to nearby living entities; players only within the ring radius
        for (Entity entity : this.world.getNearbyEntities(this.center, radius, 2.0, radius)) {
            if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
                living.addPotionEffect(new PotionEffect(
                        PotionEffectType.SLOWNESS, 40, 0, false, false, true));
            }
            if (entity instanceof Player player) {
                // For players, distance is measured in three dimensions to the center, so height
                // counts too.
                double dist = player.getLocation().distance(this.center);
                if (dist <= radius + 0.5) {
                    player.addPotionEffect(new PotionEffect(
                            PotionEffectType.SLOWNESS, 40, 0, false, false, true));
                }
            }
        }

        // The sound plays every third tick, with pitch rising 0.1 per tick from 1.5.
        if (this.tick % 3 == 0) {
            this.world.playSound(this.center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 0.8f, 1.5f + (this.tick * 0.1f));
        }

        this.tick++;
    }
}
