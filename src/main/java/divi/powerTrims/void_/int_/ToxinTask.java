/*
 * Moves a toxin orb display from the caster toward a target in a straight line over a fixed number
 * of steps. Each run spawns a rotating ring of spores and trailing particles around the orb. The
 * start point, direction and distance are captured once, so the orb flies toward where the target
 * stood at cast time, not where it is now. When the steps run out, or the target or caster is
 * lost, the exit branch applies the hit effects and clears the caster's toxinTasks entry.
 */
package divi.powerTrims.void_.int_;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class ToxinTask extends BukkitRunnable {
        private int step = 0;
        /**
         * Number of drawn steps. The caster sets it to one step per 0.8 blocks, rounded up.
         */
        private int steps;
        private LivingEntity target;
        private Player caster;
        private BlockDisplay display;
        private int durationMultiplier;
        private int amplifierBonus;
        private org.bukkit.World world;
        private Location start;
        private Vector direction;
        private double distance;

        private WildListener listener;

        ToxinTask(WildListener listener, int steps, LivingEntity target, Player caster, BlockDisplay display,
                int durationMultiplier, int amplifierBonus, org.bukkit.World world,
                Location start, Vector direction, double distance) {
            this.steps = steps;
            this.target = target;
            this.caster = caster;
            this.display = display;
            this.durationMultiplier = durationMultiplier;
            this.amplifierBonus = amplifierBonus;
            this.world = world;
            this.start = start;
            this.direction = direction;
            this.distance = distance;
            this.listener = listener;
        }

        public void run() {
            // The orb is removed on every exit. Wither lasts toxinWither × durationMultiplier with
            // amplifier 1 + amplifierBonus, and is applied only if the target is still alive.
            if (step >= steps || !target.isValid() || !caster.isOnline() || !listener.data.inForm.contains(caster.getUniqueId())) {
                display.remove();
                if (target.isValid() && !target.isDead()) {
                    target.addPotionEffect(new org.bukkit.potion.PotionEffect(
                        org.bukkit.potion.PotionEffectType.WITHER, listener.data.toxinWither * durationMultiplier, 1 + amplifierBonus, false, true, true));
                    // Burst particles and sounds are centered one block above the target's feet.
                    Location targetLoc = target.getLocation().add(0, 1, 0);
                    world.spawnParticle(Particle.WITCH, targetLoc, 40, 0.6, 0.6, 0.6, 0.1);
                    world.spawnParticle(Particle.SCULK_CHARGE_POP, targetLoc, 20, 0.5, 0.5, 0.5, 0.05);
                    world.spawnParticle(Particle.EXPLOSION, targetLoc, 2, 0.3, 0.3, 0.3, 0);
                    world.playSound(targetLoc, Sound.ENTITY_SPLASH_POTION_BREAK, 1.0f, 0.5f);
                    world.playSound(targetLoc, Sound.ENTITY_WITHER_HURT, 0.6f, 1.5f);
                }
                listener.data.toxinTasks.remove(caster.getUniqueId());
                cancel();
                return;
            }
            // progress runs from 0 up to (steps - 1) / steps. The exit fires at step == steps
            // before the orb reaches the end point. With distance 4 and 5 steps, the orb is drawn
            // at 0, 0.8, 1.6, 2.4 and 3.2 blocks.
            double progress = (double) step / steps;
            Location currentPos = start.clone().add(direction.clone().multiply(progress * distance));
            display.teleport(currentPos);
            // Yaw advances 20 degrees per step, a full turn every 18 steps.
            float rotation = step * 20;
            display.setRotation(rotation, 0);
            int sporeCount = 6;
            for (int i = 0; i < sporeCount; i++) {
                // Six spores, 60 degrees apart on a 0.6-block ring, and the ring turns 0.5 radians
                // per step.
                double sporeAngle = 2 * Math.PI * i / sporeCount + step * 0.5;
                double sporeRadius = 0.6;
                double sX = Math.cos(sporeAngle) * sporeRadius;
                double sZ = Math.sin(sporeAngle) * sporeRadius;
                Location sporePos = currentPos.clone().add(sX, 0, sZ);
                world.spawnParticle(Particle.WITCH, sporePos, 1, 0.05, 0.05, 0.05, 0);
            }
            world.spawnParticle(Particle.FALLING_SPORE_BLOSSOM, currentPos, 2, 0.2, 0.2, 0.2, 0);
            world.spawnParticle(Particle.SCULK_SOUL, currentPos, 1, 0.1, 0.1, 0.1, 0.01);
            step++;
        }
    }
