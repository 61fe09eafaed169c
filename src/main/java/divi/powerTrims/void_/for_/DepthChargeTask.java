/*
 * Each tick moves the point one equal step toward the target and puts out bubble particles. On the
 * last step it cancels itself, plays the explosion particles and sound, and runs the callback.
 */
package divi.powerTrims.void_.for_;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Carries the depth charge 1.5 blocks a tick from the eye to the detonation point, trailing
 * bubbles, and runs onArrival with the explosion there.
 */
final class DepthChargeTask extends BukkitRunnable {
    private int tick = 0;

    private final Location position;
    private final Vector step;
    private final int steps;
    private final Runnable onArrival;

    DepthChargeTask(Location from, Location to, Runnable onArrival) {
        this.position = from.clone();
        // Example: 10 blocks gives ceil(6.67) = 7 steps of about 1.43 blocks; a zero distance
        // still takes 1 step.
        this.steps = Math.max(1, (int) Math.ceil(from.distance(to) / 1.5));
        this.step = to.toVector().subtract(from.toVector()).multiply(1.0 / steps);
        this.onArrival = onArrival;
    }

    public final void run() {
        World world = position.getWorld();
        position.add(step);
        world.spawnParticle(Particle.BUBBLE_POP, position, 6, 0.1, 0.1, 0.1, 0.02);
        // Bubbles are spawned before this check, so the final step trails too; arrival happens on
        // the run whose count reaches steps.
        if (++tick < steps) return;
        cancel();
        world.spawnParticle(Particle.EXPLOSION, position, 2, 0.3, 0.3, 0.3, 0);
        world.playSound(position, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1.2f);
        onArrival.run();
    }
}
