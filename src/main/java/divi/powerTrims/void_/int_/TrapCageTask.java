/*
 * Holds a caged target at the cage center until its time runs out, then restores the cage blocks
 * and releases it. Each run pulls the target back if it has strayed more than half a block, and
 * every fourth run spawns ambient particles. The exit branch writes back the saved materials,
 * clears the target's savedCages entry and the caster's trapTasks entry, and closes the motion
 * lock if one was given. It also runs if the target dies or the caster goes offline.
 */
package divi.powerTrims.void_.int_;

import divi.powerTrims.if_.MotionLocks;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class TrapCageTask extends BukkitRunnable {
        private int tick = 0;
        private int duration;
        private LivingEntity target;
        private Player caster;
        private Map<Location, Material> blocks;
        private MotionLocks.Lock cageHandle;
        private org.bukkit.World world;
        private Location center;

        private WildListener listener;

        TrapCageTask(WildListener listener, int duration, LivingEntity target, Player caster,
                    Map<Location, Material> blocks, MotionLocks.Lock cageHandle,
                    org.bukkit.World world, Location center) {
            this.duration = duration;
            this.target = target;
            this.caster = caster;
            this.blocks = blocks;
            this.cageHandle = cageHandle;
            this.world = world;
            this.center = center;
            this.listener = listener;
        }

        public void run() {
            // duration is in ticks and the caster schedules this every 2 ticks, so stopping at
            // duration / 2 runs lasts about duration ticks. With 12 hunger on a single target the
            // duration is 240, and the exit comes on the run where tick reaches 120.
            if (tick >= duration / 2 || !target.isValid() || target.isDead() || !caster.isOnline()) {
                // Each cell gets back the material recorded when the cage was built, which
                // savedType resolves to the world's own block even where cages overlap.
                if (blocks != null) {
                    for (Map.Entry<Location, Material> entry : blocks.entrySet()) {
                        entry.getKey().getBlock().setType(entry.getValue());
                    }
                }
                // The savedCages entry is cleared so the same target can be caged again.
                listener.data.savedCages.remove(target.getUniqueId());
                listener.data.trapTasks.remove(caster.getUniqueId());
                if (cageHandle != null) {
                    cageHandle.close();
                }
                world.playSound(center, Sound.BLOCK_CHAIN_BREAK, 1.0f, 1.2f);
                world.spawnParticle(Particle.COMPOSTER, center.clone().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
                cancel();
                return;
            }
            // A squared distance of 0.25 is a 0.5-block radius. Players move through
            // MotionLocks.teleport; other entities are teleported directly.
            if (target.getLocation().distanceSquared(center) > 0.25) {
                if (target instanceof Player targetPlayer) {
                    MotionLocks.teleport(listener.plugin, targetPlayer, center, "wild_ult_ensnare");
                } else {
                    target.teleport(center);
                }
            }
            // Every fourth run, which is every 8 ticks at the 2-tick period.
            if (tick % 4 == 0) {
                world.spawnParticle(Particle.COMPOSTER, center.clone().add(0, 1, 0), 3, 0.3, 0.5, 0.3, 0);
                world.spawnParticle(Particle.SPORE_BLOSSOM_AIR, center.clone().add(0, 1.5, 0), 2, 0.4, 0.4, 0.4, 0);
            }
            tick++;
        }
    }
