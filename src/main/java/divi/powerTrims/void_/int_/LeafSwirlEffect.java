/*
 * Spawns leaf block displays at random points on a sphere around a player, then pulls them inward
 * on a one-tick timer for 20 ticks while they orbit and shrink. The player's UUID goes into
 * data.pending at the start. It is removed only if the player is still online when the swirl ends,
 * right before ultimate.heal runs. Radius, leaf count and scale come from the shared WildState,
 * and scale is read again on every animation tick.
 */
package divi.powerTrims.void_.int_;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public final class LeafSwirlEffect {
    private final JavaPlugin plugin;
    final WildUltimate ultimate;
    private final NamespacedKey key;
    /**
     * Shared state that supplies radius, count and scale and holds the pending set of players
     * currently mid-swirl.
     */
    final WildState data;
    private final Random random = new Random();

    public LeafSwirlEffect(JavaPlugin plugin, WildUltimate ultimate, WildState data, NamespacedKey key) {
        this.plugin = plugin;
        this.ultimate = ultimate;
        this.data = data;
        this.key = key;
    }

    /**
     * Returns as soon as the leaves are spawned and the timer is scheduled; everything after that
     * happens on later ticks.
     */
    public final void swirl(Player player) {
        UUID uuid = player.getUniqueId();
        this.data.pending.add(uuid);

        World world = player.getWorld();
        // This point is captured once and used for spawning and for the final particle bursts,
        // while the swirl itself follows the player's live position.
        Location playerLoc = player.getLocation().add(0, 1, 0);

        // Spawn leaf blocks on a sphere around the player
        final List<BlockDisplay> leaves = new ArrayList<>();
        double radius = this.data.radius;
        int blockCount = this.data.count;
        float size = (float) this.data.scale;

        for (int i = 0; i < blockCount; i++) {
            // Angle goes around the vertical axis and phi runs from the top pole to the bottom, so
            // each leaf lies exactly radius blocks from the center.
            double angle = random.nextDouble() * 2 * Math.PI;
            double phi = random.nextDouble() * Math.PI;

            double x = radius * Math.sin(phi) * Math.cos(angle);
            double y = radius * Math.cos(phi);
            double z = radius * Math.sin(phi) * Math.sin(angle);

            Location spawnLoc = playerLoc.clone().add(x, y, z);

            // The block and scale are set in the spawn callback, so each leaf appears already
            // sized.
            BlockDisplay display = world.spawn(spawnLoc, BlockDisplay.class, d -> {
                d.setBlock(Material.JUNGLE_LEAVES.createBlockData());
                Transformation transformation = d.getTransformation();
                transformation.getScale().set(size);
                d.setTransformation(transformation);
            });
            leaves.add(display);
        }

        world.playSound(playerLoc, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0f, 0.8f);
        world.playSound(playerLoc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.5f, 1.2f);

        // Animate leaves swirling into the player
        new BukkitRunnable() {
            private int tick = 0;
            private double swirlAngle = 0;

            @Override
            public final void run() {
                // The swirl runs for ticks 0 to 19 and ends on the 21st run, or sooner if the
                // player logs out.
                if (!player.isOnline() || tick >= 20) {
                    // Final burst when the swirl ends
                    for (BlockDisplay leaf : leaves) {
                        // Leaves that are already invalid are skipped; each valid one bursts into
                        // particles and is removed.
                        if (leaf.isValid()) {
                            world.spawnParticle(Particle.COMPOSTER, leaf.getLocation(), 8, 0.1, 0.1, 0.1, 0.05);
                            leaf.remove();
                        }
                    }

                    // An offline player keeps the pending entry and ultimate.heal is not called.
                    if (player.isOnline()) {
                        // Finishing sounds and particles
                        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 2.0f, 0.8f);
                        world.playSound(player.getLocation(), Sound.BLOCK_MOSS_BREAK, 2.0f, 0.6f);
                        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.0f);

                        world.spawnParticle(Particle.HAPPY_VILLAGER, playerLoc, 100, 2, 2, 2, 0.2);
                        world.spawnParticle(Particle.COMPOSTER, playerLoc, 80, 1.5, 1.5, 1.5, 0.15);
                        world.spawnParticle(Particle.ENCHANT, playerLoc, 50, 1, 1, 1, 0.5);
                        data.pending.remove(uuid);
                        ultimate.heal(player);
                    }
                    cancel();
                    return;
                }

                // Progress goes from 0 to 0.95 over the 20 animation ticks.
                double progress = tick / 20.0;
                Location currentPlayerLoc = player.getLocation().add(0, 1, 0);

                // Swirl/orbit logic - leaves spiral around the player
                swirlAngle += Math.PI / 4;

                for (int i = 0; i < leaves.size(); i++) {
                    BlockDisplay leaf = leaves.get(i);
                    if (leaf.isValid()) {
                        Location leafLoc = leaf.getLocation();
                        Vector toPlayer = currentPlayerLoc.toVector().subtract(leafLoc.toVector());
                        double distance = toPlayer.length();

                        // A leaf within 0.3 blocks stops moving but keeps emitting particles every
                        // tick until cleanup, because it is not removed early.
                        if (distance < 0.3) {
                            // Leaf absorbed
                            world.spawnParticle(Particle.COMPOSTER, leafLoc, 3, 0.1, 0.1, 0.1, 0.02);
                        } else {
                            // Move towards player with swirl motion
                            Vector direction = toPlayer.normalize();
                            // Speed rises from 0.15 at tick 0 to 0.3875 blocks per tick at tick
                            // 19.
                            double speed = 0.15 + (progress * 0.25);

                            // Add a swirl offset that fades out over time
                            double swirlStrength = 0.1 * (1 - progress);
                            // Each leaf's phase is offset by its share of a full turn, so 8 leaves
                            // sit 45 degrees apart. The whole orbit also advances 45 degrees per
                            // tick.
                            double perpAngle = swirlAngle + (i * Math.PI * 2 / leaves.size());
                            Vector swirl = new Vector(
                                    Math.cos(perpAngle) * swirlStrength,
                                    Math.sin(perpAngle * 0.5) * swirlStrength * 0.5,
                                    Math.sin(perpAngle) * swirlStrength
                            );

                            // normalize changed toPlayer in place; the step is that unit vector
                            // scaled by speed plus the fading swirl offset.
                            direction.multiply(speed).add(swirl);
                            leaf.teleport(leafLoc.add(direction));

                            // Shrink as they approach
                            Transformation tf = leaf.getTransformation();
                            // Uses the current data.scale, shrinking from full size to 52.5%
                            // of it by tick 19.
                            float newScale = (float) (data.scale * (1 - progress * 0.5));
                            tf.getScale().set(newScale);
                            leaf.setTransformation(tf);
                        }
                    }
                }

                // Particles around player during swirl
                if (tick % 4 == 0) {
                    // Ambient particles at the player appear every fourth tick.
                    world.spawnParticle(Particle.COMPOSTER, currentPlayerLoc, 3, 0.5, 0.5, 0.5, 0.02);
                }

                if (tick % 5 == 0) {
                    // The rustle plays every fifth tick, with pitch rising from 1.0 toward 1.475.
                    world.playSound(currentPlayerLoc, Sound.BLOCK_AZALEA_LEAVES_HIT, 1.0f, 1.0f + (float) progress * 0.5f);
                }

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
