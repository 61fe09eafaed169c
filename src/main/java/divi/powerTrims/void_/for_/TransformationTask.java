/*
 * Runs once per tick while the player is in the transforming set. For 30 runs it draws two rising
 * teal arms and bubbles. On the next run it cancels itself, spawns the configured number of tagged
 * healing guardians above the player, stores them in the shared state and runs the callback. If
 * transforming is cleared first, it stops with no guardians and no callback.
 */
package divi.powerTrims.void_.for_;

import java.util.UUID;
import java.util.stream.IntStream;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The dominion transformation: 30 ticks of a rising teal spiral around the player, then the
 * healing guardians and the callback. Stops without either once dominion ends (transforming cleared).
 */
final class TransformationTask extends BukkitRunnable {
    private int tick = 0;

    private final TideEffects actions;
    private final Player player;
    private final Runnable onDone;

    TransformationTask(TideEffects actions, Player player, Runnable onDone) {
        this.actions = actions;
        this.player = player;
        this.onDone = onDone;
    }

    public final void run() {
        TideState state = actions.state;
        UUID uuid = player.getUniqueId();
        if (!state.transforming.contains(uuid)) {
            cancel();
            return;
        }
        Location loc = player.getLocation();
        World world = player.getWorld();
        // Runs for ticks 0 to 29 draw the spiral, so the finish comes on the 31st run.
        if (tick < 30) {
            // Two opposite arms climb 2.4 blocks while turning.
            for (int arm = 0; arm < 2; arm++) {
                // The arms turn 0.6 radians a tick and stay π apart; they rise 0.08 a tick,
                // reaching 2.32 blocks at tick 29.
                double angle = tick * 0.6 + arm * Math.PI;
                world.spawnParticle(Particle.DUST_COLOR_TRANSITION, loc.clone().add(Math.cos(angle) * 1.3, tick * 0.08, Math.sin(angle) * 1.3), 3, 0.05, 0.05, 0.05, 0, new Particle.DustTransition(Color.TEAL, Color.AQUA, 1.2f));
            }
            world.spawnParticle(Particle.BUBBLE_COLUMN_UP, loc, 4, 0.5, 0.2, 0.5, 0.05);
            // The sound plays at ticks 0, 10 and 20, with its pitch rising 0.6, 0.93, 1.27.
            if (tick % 10 == 0) world.playSound(loc, Sound.BLOCK_CONDUIT_AMBIENT_SHORT, 1f, 0.6f + tick / 30f);
            tick++;
            return;
        }
        // The task is cancelled first, so the guardians are spawned only once.
        cancel();
        world.playSound(loc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 0.8f);
        int count = state.guardians;
        // The guardians start at the tick-0 circle positions and carry the tideHealingGuardian
        // metadata; a count of 0 stores an empty list.
        state.healingGuardians.put(uuid, IntStream.range(0, count).mapToObj(i -> world.spawn(actions.guardianSpot(player, i, count, 0), Guardian.class,
                g -> g.setMetadata("tideHealingGuardian", new FixedMetadataValue(actions.plugin, true)))).toList());
        // The list is stored before the callback runs, so anything the callback starts can find
        // the guardians.
        onDone.run();
    }
}
