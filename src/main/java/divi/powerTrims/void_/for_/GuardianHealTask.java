/*
 * Heals a dominion player from the guardians listed for them in healingGuardians. TideListener
 * starts it on a healPeriod timer when dominion begins. It stops itself and drops its healTasks
 * entry once the player leaves inDominion or becomes invalid.
 */
package divi.powerTrims.void_.for_;

import divi.powerTrims.byte_.PlayerAttributes;

import java.util.List;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run, every valid guardian in healingGuardians adds healPerGuardian health, capped at max health. For
 * example, 3 guardians at 1.5 heal 4.5. An empty or missing list returns without cancelling, so
 * the task keeps running.
 */
final class GuardianHealTask extends BukkitRunnable {
    private UUID uuid;

    private Player player;

    private TideListener listener;

    GuardianHealTask(TideListener listener, UUID uuid, Player player) {
        this.uuid = uuid;
        this.player = player;
        this.listener = listener;
    }

    public final void run() {
        if (listener.state.inDominion.contains(uuid) && player.isValid()) {
            List<Guardian> guards = listener.state.healingGuardians.get(uuid);
            if (guards == null || guards.isEmpty()) return;
            // Only valid guardians are counted, so dead or removed ones still in the list add
            // nothing. Each counted guardian is also set to target the player and shows a heart.
            long heals = 0;
            for (Guardian g : guards) {
                if (g.isValid()) {
                    heals++;
                    g.setTarget(player);
                    g.getWorld().spawnParticle(Particle.HEART, g.getLocation().add(0, 0.5, 0), 1, 0.15, 0.15, 0.15, 0);
                }
            }
            // With no valid guardian the player gets neither health nor the hearts above them.
            if (heals > 0) {
                AttributeInstance attr = PlayerAttributes.maxHealth(player);
                // Without a max-health attribute nothing is healed, but the hearts over the player
                // still appear.
                if (attr != null) {
                    double healAmt = heals * listener.state.healPerGuardian;
                    double mx = attr.getValue();
                    // getValue includes modifiers, so the cap is the effective maximum. For
                    // example, health 39 with max 40 and a heal of 4.5 ends at 40, not 43.5.
                    double newHP = Math.min(player.getHealth() + healAmt, mx);
                    player.setHealth(newHP);
                }
                player.getWorld().spawnParticle(Particle.HEART, player.getLocation().add(0, 1.2, 0), 2, 0.25, 0.25, 0.25, 0);
            }
        } else {
            cancel();
            listener.state.healTasks.remove(uuid);
        }
    }
}
