/*
 * Animates a block display above the caster as a rod that swings toward the target, then removes
 * it. Each run places the display at a height and pitch set by the tick count: first a rising
 * swing, then a falling swing that also emits a sweep particle. The yaw is recomputed on every run
 * from the caster and target locations, which are fixed when the task is built.
 */
package divi.powerTrims.void_.int_;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class SlamIndicatorTask extends BukkitRunnable {
    private int tick = 0;
    private static final int RISE_STEPS = 4;
    private static final int HOLD_STEPS = 4;
    private BlockDisplay display;
    private Location targetLocation;
    private Location casterLocation;
    private org.bukkit.World world;

    SlamIndicatorTask(BlockDisplay display, Location targetLocation, Location casterLocation, org.bukkit.World world) {
        this.display = display;
        this.targetLocation = targetLocation;
        this.casterLocation = casterLocation;
        this.world = world;
    }

    public void run() {
        // With four rise steps and four hold steps, the runs at tick 0 through 8 draw the display.
        // The run at tick 9 removes it and cancels the task.
        if (tick > RISE_STEPS + HOLD_STEPS) {
            display.remove();
            cancel();
            return;
        }
        Vector toTarget = targetLocation.toVector().subtract(casterLocation.toVector()).normalize();
        // atan2(-x, z) follows the game's yaw convention, where yaw 0 faces +Z. A target due +X
        // gives atan2(-1, 0), which is -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.getX(), toTarget.getZ()));
        if (tick <= RISE_STEPS) {
            // Rise phase, ticks 0 to 4: pitch goes from -45 to 15 and height climbs from 1.5 to
            // 2.7 blocks.
            float pitch = -45 + (tick * 15);
            double height = 1.5 + (tick * 0.3);
            Location displayLoc = casterLocation.clone().add(0, height, 0);
            display.teleport(displayLoc);
            display.setRotation(yaw, pitch);
        } else {
            int stepsFall = tick - RISE_STEPS;
            // Fall phase: at tick 5 the pitch is 40 and the height 2.2, and at tick 8 the pitch is
            // 115 and the height 0.7. The starting height of 2.7 matches the last rise frame.
            float pitch = 15 + (stepsFall * 25);
            double height = 2.7 - (stepsFall * 0.5);
            Location displayLoc = casterLocation.clone().add(0, height, 0);
            display.teleport(displayLoc);
            display.setRotation(yaw, pitch);
            world.spawnParticle(Particle.SWEEP_ATTACK, display.getLocation(), 1);
        }
        tick++;
    }
}
