package divi.powerTrims.void_.if_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;

final class BubbleColumnTask extends BukkitRunnable {
    private int tick = 0;

    private List<BlockDisplay> displays = new ArrayList<>();
    /**
     * Lasts duration ticks (CoastEffects asks for 20). Each tick spawns three displays, so 60 are
     * tracked when a 20-tick column ends.
     */
    private int duration;
    private Runnable onFinish;

    private Location center;
    private double radius;
    private Player player;
    private CoastEffects effects;

    BubbleColumnTask(CoastEffects effects, int duration, Runnable onFinish, Location center, double radius, Player player) {
        this.duration = duration;
        this.onFinish = onFinish;
        this.center = center;
        this.radius = radius;
        this.player = player;
        this.effects = effects;
    }

    @Override
    public final void run() {
        // On the end tick, each live display shrinks to scale 0 over 10 ticks. It is removed at
        // tick 11, after the shrink has played out.
        if (this.tick >= this.duration) {
            for (BlockDisplay disp : this.displays) {
                try {
                    if (disp.isValid()) {
                        disp.setInterpolationDuration(10);
                        Transformation t = disp.getTransformation();
                        t.getScale().set(0f);
                        disp.setTransformation(t);

                        new RemoveDisplayTask(disp).runTaskLater(this.effects.plugin, 11L);
                    }
                }
                catch (Exception e) {}
            }

            // Runs straight away, while the tracked displays are still shrinking and not yet
            // removed.
            if (this.onFinish != null) this.onFinish.run();
            this.cancel();
            return;
        }

        // Progress goes from 0 to 0.95 over 20 ticks, since tick 19 is then the last spawning tick.
        // At that tick yPos tops out at 2.85 blocks.
        double progress = (double) this.tick / this.duration;
        // Rotation advances 0.5 rad per tick, wrapped into 0..2π.
        double time = this.tick * 0.5 % (2 * Math.PI); // Speed of rotation

        // 3 Rings/Interlocking Helices
        for (int h = 0; h < 3; h++) {
            double angle = time + (h * (2 * Math.PI / 3)); // Offset each helix by 120 degrees
            double currentRadius = this.radius; // Radius stays constant
            double yPos = progress * 3.0; // The wave rises up to 3 blocks high

            Location spawnLoc = this.center.clone().add(
                    Math.cos(angle) * currentRadius,
                    yPos,
                    Math.sin(angle) * currentRadius
            );

            // Spawn and store the display
            BlockDisplay disp = this.center.getWorld().spawn(spawnLoc, BlockDisplay.class, d -> {
                d.setBlock(Material.WATER.createBlockData());

                // 50% chance to use blue stained glass instead of water
                if (ThreadLocalRandom.current().nextBoolean()) {
                    d.setBlock(Material.BLUE_STAINED_GLASS.createBlockData());
                }
                d.setInterpolationDuration(10); // Smoothly interpolate the scale
                d.setInterpolationDelay(-1);      // Start immediately

                // Start at scale 0 for the "growing out" effect
                Transformation t = d.getTransformation();
                t.getScale().set(0f);
                d.setTransformation(t);
            });

            // Animate "Growing Out" with a 1-tick delay
            Bukkit.getScheduler().runTaskLater(this.effects.plugin, () -> {
                // Runs one tick later so the zero scale is applied first. The change to 0.6 then
                // interpolates over 5 ticks instead of appearing at once.
                if (disp.isValid()) {
                    disp.setInterpolationDuration(5);
                    Transformation t = disp.getTransformation();
                    t.getScale().set(0.6f);
                    disp.setTransformation(t);
                }
            }, 1L);

            // Add to tracking list so we can clean them up
            this.displays.add(disp);
        }

        // Particles at the center
        this.player.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, this.center, 10, 1, 1, 1, 0.1);

        // Sounds
        if (this.tick % 5 == 0) {
            // Plays on ticks 0, 5, 10 and 15, with pitch rising from 1.0 to 1.75.
            this.player.getWorld().playSound(this.center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 1f + (this.tick / 20f));
        }

        this.tick++;
    }
}
