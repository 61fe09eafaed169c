/*
 * Animates an item display, one step per scheduler run: it holds at the start for eight ticks,
 * then drops from about 30 blocks above base to base along a parabola over riseTicks ticks while
 * spinning, then lands. While the display is valid, the optional consumer gets effects.sampleAt of
 * the current position on each hold and float tick. On landing, the display is moved one block
 * below base and removed. Then a ripple plays at ground, onDone runs and a SlownessPulseTask
 * starts before this task cancels.
 */
package divi.powerTrims.void_.if_;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class RiseAndLandTask extends BukkitRunnable {
    private int tick = 0;
    private ItemDisplay display;
    private Consumer onSample;
    private Location start;
    private World world;
    private int riseTicks;
    private Location base;
    private Location ground;
    private Runnable onDone;
    private CoastEffects effects;

    RiseAndLandTask(CoastEffects effects, ItemDisplay display, Consumer onSample, Location start, World world, int riseTicks, Location base, Location ground, Runnable onDone) {
        this.display = display;
        this.onSample = onSample;
        this.start = start;
        this.world = world;
        this.riseTicks = riseTicks;
        this.base = base;
        this.ground = ground;
        this.onDone = onDone;
        this.effects = effects;
    }

    @Override
    public final void run() {
        // If the display is removed elsewhere, the task stops at once, with no landing, ripple,
        // pulse or onDone.
        if (!this.display.isValid()) {
            this.cancel();
            return;
        }

        // Ticks 0 to 7 are the hold phase, so tick 8 is the first float frame.
        if (this.tick < 8) {
            // Hold at the start position for the first 8 ticks
            if (this.onSample != null) {
                this.onSample.accept(this.effects.sampleAt(this.start));
            }
            this.world.spawnParticle(Particle.ENCHANT, this.start, 15, 1.5, 2, 1.5, 0.5);
            this.world.spawnParticle(Particle.END_ROD, this.start, 5, 1, 1, 1, 0.02);
            this.tick++;
            return;
        }

        // rt counts ticks since the hold ended, starting at 0 on tick 8.
        int rt = this.tick - 8;

        // With riseTicks 10, float frames run for rt 0 to 9 and landing happens at rt 10, which is
        // tick 18. A riseTicks of zero or less lands on the first tick after the hold, before the
        // division below is reached.
        if (rt >= this.riseTicks) {
            // Define the landing location (1 block underground)
            Location groundLoc = this.base.clone().add(0, -1, 0);
            this.display.teleport(groundLoc);

            // Freeze the animation
            this.display.setInterpolationDuration(0);

            // Reset to the base rotation without the extra spin
            Transformation tf = new Transformation(
                    new Vector3f(0, 0, 0),
                    this.effects.currentRotation(),
                    new Vector3f(28f, 28f, 28f),
                    new Quaternionf()
            );
            // Scale stays at the float frames' 28, so only the right-hand spin is dropped.
            this.display.setTransformation(tf);

            // Finalize state and call the hook
            this.display.remove();

            // The ripple uses ground, not the base location where the display was placed.
            this.effects.ripple(this.ground);
            if (this.onDone != null) this.onDone.run();

            // Start the slowness pulse at the ground position
            // The pulse is its own timer and keeps running after this task cancels.
            new SlownessPulseTask(this.ground, this.ground.getWorld()).runTaskTimer(this.effects.plugin, 0L, 1L);

            this.cancel();
            return;
        }

        // Float logic
        double progress = (double) (rt + 1) / this.riseTicks;
        // Height follows 30 times (1 - progress squared). With riseTicks 10, rt 0 gives progress
        // 0.1 and 29.7 blocks up, rt 4 gives 0.5 and 22.5, and rt 9 reaches progress 1 and sits
        // exactly on base.
        double parabola = (1.0 - progress * progress) * 30.0;
        Location loc = this.base.clone().add(0, parabola, 0);

        Quaternionf baseRot = this.effects.currentRotation();
        // Yaw grows linearly with rt, in radians, and is applied as the right rotation after the
        // shared base rotation.
        float yaw = rt * this.effects.spinSpeed;
        Quaternionf additionalRot = new Quaternionf().rotateY(yaw);

        this.display.teleport(loc);
        // One tick of interpolation smooths the change between consecutive frames.
        this.display.setInterpolationDuration(1);

        Transformation finalTf = new Transformation(
                new Vector3f(0, 0, 0),
                baseRot,
                new Vector3f(28f, 28f, 28f),
                additionalRot
        );
        this.display.setTransformation(finalTf);

        if (this.onSample != null) {
            this.onSample.accept(this.effects.sampleAt(loc));
        }

        this.world.spawnParticle(Particle.DRIPPING_WATER, loc, 8, 0.5, 1, 0.5, 0);
        this.world.spawnParticle(Particle.BUBBLE_POP, loc, 4, 0.3, 0.5, 0.3, 0.02);
        this.world.spawnParticle(Particle.END_ROD, loc, 2, 0.2, 0.2, 0.2, 0.01);

        // The sound plays every fourth float frame, with pitch rising from 0.5 toward 2.0 as
        // progress nears 1.
        if (rt % 4 == 0) {
            this.world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 0.6f, 0.5f + (float) progress * 1.5f);
        }

        this.tick++;
    }
}
