package divi.powerTrims.void_.for_;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The Maelstrom Vortex visual at the cast point, every tick for vortexTicks ticks: four bubble arms
 * spiralling in from the vortex radius, then a splash as the vortex bursts.
 */
final class VortexEffectTask extends BukkitRunnable {
    private int tick = 0;

    private final TideEffects actions;
    private final Location center;

    VortexEffectTask(TideEffects actions, Location center) {
        this.actions = actions;
        this.center = center;
    }

    public final void run() {
        World world = center.getWorld();
        if (tick >= actions.state.vortexTicks) {
            cancel();
            world.spawnParticle(Particle.SPLASH, center, 60, 1.5, 0.5, 1.5, 0.2);
            world.playSound(center, Sound.ENTITY_GENERIC_SPLASH, 1f, 0.8f);
            return;
        }
        // Each arm closes in from the radius to the centre every 20 ticks.
        double radius = actions.state.vortexRadius * (1 - tick % 20 / 20.0);
        for (int arm = 0; arm < 4; arm++) {
            double angle = tick * 0.4 + arm * Math.PI / 2;
            world.spawnParticle(Particle.BUBBLE_POP, center.clone().add(Math.cos(angle) * radius, 0.3, Math.sin(angle) * radius), 2, 0.1, 0.1, 0.1, 0);
        }
        world.spawnParticle(Particle.BUBBLE_COLUMN_UP, center, 4, 0.3, 0.5, 0.3, 0.05);
        if (tick % 10 == 0) world.playSound(center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 0.8f);
        tick++;
    }
}
