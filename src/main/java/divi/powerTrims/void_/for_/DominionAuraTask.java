package divi.powerTrims.void_.for_;

import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The dominion aura, every tick: a turning ring of teal dust at the player's feet and bubbles,
 * with the healing guardians kept circling above the player. Stops once the player leaves
 * inDominion.
 */
final class DominionAuraTask extends BukkitRunnable {
    private int tick = 0;

    private final TideEffects actions;
    private final UUID uuid;
    private final Player player;

    DominionAuraTask(TideEffects actions, UUID uuid, Player player) {
        this.actions = actions;
        this.uuid = uuid;
        this.player = player;
    }

    public final void run() {
        if (!actions.state.inDominion.contains(uuid)) {
            cancel();
            return;
        }
        Location loc = player.getLocation();
        for (int i = 0; i < 3; i++) {
            double angle = tick * 0.15 + i * 2 * Math.PI / 3;
            player.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION, loc.clone().add(Math.cos(angle) * 1.2, 0.1, Math.sin(angle) * 1.2), 1, 0, 0, 0, 0, new Particle.DustTransition(Color.TEAL, Color.AQUA, 1f));
        }
        if (tick % 5 == 0) player.getWorld().spawnParticle(Particle.BUBBLE_POP, loc.add(0, 1, 0), 3, 0.4, 0.6, 0.4, 0.01);
        List<Guardian> guards = actions.state.healingGuardians.get(uuid);
        for (int i = 0; i < guards.size(); i++) {
            // Cleared each tick, so gravity does not build up between the teleports.
            guards.get(i).setVelocity(new Vector(0, 0, 0));
            guards.get(i).teleport(actions.guardianSpot(player, i, guards.size(), tick));
        }
        tick++;
    }
}
