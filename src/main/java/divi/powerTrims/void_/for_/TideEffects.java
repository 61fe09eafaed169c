package divi.powerTrims.void_.for_;

import divi.powerTrims.PowerTrimss;

import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;

/**
 * Tide visuals and the healing guardians. The Tide state is shared with the listener.
 */
final class TideEffects {
    final PowerTrimss plugin;
    final TideState state;

    TideEffects(PowerTrimss plugin, TideState state) {
        this.plugin = plugin;
        this.state = state;
    }

    /**
     * Plays the transformation, then spawns the healing guardians and runs onDone, unless
     * dominion ended meanwhile.
     */
    void transform(Player player, Runnable onDone) {
        new TransformationTask(this, player, onDone).runTaskTimer(plugin, 0L, 1L);
    }

    /** Guardian's Blessing: a teal burst and bubbles around the caster. */
    void playBlessing(Player player) {
        Location loc = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        world.spawnParticle(Particle.DUST_COLOR_TRANSITION, loc, 60, state.blessingRadius / 2, 0.5, state.blessingRadius / 2, 0, new Particle.DustTransition(Color.AQUA, Color.TEAL, 1.5f));
        world.spawnParticle(Particle.BUBBLE_POP, loc, 30, 1, 1, 1, 0.1);
        world.playSound(loc, Sound.BLOCK_CONDUIT_AMBIENT_SHORT, 1f, 1.5f);
    }

    /** Moves the depth charge from the eye to the detonation point, then runs onArrival. */
    void launchDepthCharge(Location from, Location to, Runnable onArrival) {
        new DepthChargeTask(from, to, onArrival).runTaskTimer(plugin, 0L, 1L);
    }

    /** Cancels the dominion effect task and removes the healing guardians. */
    void removeGuardians(UUID uuid) {
        TideState.cancel(state.auraTasks, uuid);
        List<Guardian> guards = state.healingGuardians.remove(uuid);
        if (guards != null) guards.forEach(Guardian::remove);
    }

    /**
     * Where guardian i of count circles above the player's head, clear of its line of aim, 2 blocks
     * out and turning with the tick.
     */
    Location guardianSpot(Player player, int i, int count, int tick) {
        double angle = tick * 0.05 + i * 2 * Math.PI / count;
        return player.getLocation().add(Math.cos(angle) * 2, player.getHeight() + 1, Math.sin(angle) * 2);
    }
}
