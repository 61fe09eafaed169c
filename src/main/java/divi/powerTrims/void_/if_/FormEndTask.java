/*
 * One-shot task that CoastListener schedules at activation with the form's duration as its delay.
 * When it fires it ends the form for the stored player, which does nothing if the form already
 * ended.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class FormEndTask extends BukkitRunnable {
    private Player player;
    private CoastListener owner;

    FormEndTask(CoastListener listener, Player player) {
        this.player = player;
        this.owner = listener;
    }

    @Override
    public void run() {
        owner.endUltimateFor(this.player);
    }
}
