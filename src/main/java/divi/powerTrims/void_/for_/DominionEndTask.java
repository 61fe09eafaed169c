/*
 * Runs once and passes the player to TideListener.endDominion. TideListener schedules it when
 * dominion starts, and endDominion returns early if the player has already left dominion.
 */
package divi.powerTrims.void_.for_;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class DominionEndTask extends BukkitRunnable {
    private Player player;
    private TideListener listener;

    DominionEndTask(TideListener listener, Player player) {
        this.player = player;
        this.listener = listener;
    }

    public final void run() {
        listener.endDominion(player);
    }
}
