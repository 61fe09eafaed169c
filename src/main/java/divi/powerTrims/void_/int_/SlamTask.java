/*
 * Drives one slam on one target over repeated runs. It launches the target upward, waits for it to
 * start falling, and on landing plays the impact effect and counts a phase. The launched, falling,
 * airTicks and phase fields carry the target through up to three launch-and-land cycles; a cycle
 * can also end on an air timeout. The task ends early if the target dies or becomes invalid, or if
 * the caster goes offline or leaves inForm.
 */
package divi.powerTrims.void_.int_;

import divi.powerTrims.if_.MotionLocks;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class SlamTask extends BukkitRunnable {
        private LivingEntity target;
        private Player caster;
        private int durationMultiplier;
        private int amplifierBonus;
        /**
         * Counts finished cycles, whether landed or timed out. The run after it reaches 3 takes
         * the exit branch.
         */
        private int phase = 0;
        /**
         * Runs since the current cycle began. It resets on landing or timeout.
         */
        private int airTicks = 0;
        private boolean launched = false;
        private boolean falling = false;

        private WildListener listener;

        SlamTask(WildListener listener, LivingEntity target, Player caster, int durationMultiplier, int amplifierBonus) {
            this.target = target;
            this.caster = caster;
            this.durationMultiplier = durationMultiplier;
            this.amplifierBonus = amplifierBonus;
            this.listener = listener;
        }

        public void run() {
            // On any exit, Weakness is applied if the target is still alive. Its duration is
            // slamWeakness × durationMultiplier and its amplifier is amplifierBonus.
            if (!target.isValid() || target.isDead() || phase >= 3 || !caster.isOnline() || !listener.data.inForm.contains(caster.getUniqueId())) {
                if (target.isValid() && !target.isDead()) {
                    target.addPotionEffect(new org.bukkit.potion.PotionEffect(
                        org.bukkit.potion.PotionEffectType.WEAKNESS, listener.data.slamWeakness * durationMultiplier, 0 + amplifierBonus, false, true, true));
                }
                listener.data.slamTasks.remove(caster.getUniqueId());
                cancel();
                return;
            }
            // launched is false on the first run and after every landing or timeout. So each cycle
            // relaunches the target and spawns a fresh indicator.
            if (!launched) {
                if (target instanceof Player targetPlayer) {
                    // Players are launched through MotionLocks.launchUp; other entities get a
                    // direct upward velocity of 1.5.
                    MotionLocks.launchUp(listener.plugin, targetPlayer, 1.5, "wild_ult_slam", 20);
                } else {
                    target.setVelocity(new Vector(0, 1.5, 0));
                }
                launched = true;
                falling = false;
                listener.spawnSlamIndicator(caster, target);
                target.getWorld().playSound(target.getLocation(), org.bukkit.Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.5f);
            }
            // Falling is set only once vertical velocity drops below -0.1. This keeps the ground
            // check below from firing on the launch run, while the target still stands on the
            // ground.
            if (launched && !falling && target.getVelocity().getY() < -0.1) {
                falling = true;
            }
            if (falling && target.isOnGround()) {
                WildListener.slamImpact(target);
                phase++;
                launched = false;
                falling = false;
                airTicks = 0;
            }
            // When airTicks reaches 21 without a landing, the cycle is counted anyway, with no
            // impact effect.
            airTicks++;
            if (airTicks > 20) {
                phase++;
                launched = false;
                falling = false;
                airTicks = 0;
            }
        }
    }
