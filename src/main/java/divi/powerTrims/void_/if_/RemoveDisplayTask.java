/*
 * Removes one block display from the world when the scheduler runs it, as a delayed cleanup after
 * a shrink.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;

final class RemoveDisplayTask extends BukkitRunnable {
    private BlockDisplay display;

    RemoveDisplayTask(BlockDisplay display) {
        this.display = display;
    }

    @Override
    public final void run() {
        this.display.remove();
    }
}
