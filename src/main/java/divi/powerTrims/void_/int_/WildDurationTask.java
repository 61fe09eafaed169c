/*
 * Ends the wild form when its time is up. Each run calls exitWildForm and cancels itself if the
 * player is offline, has no endTimes entry, or the current time has passed the stored end time;
 * otherwise it does nothing.
 */
package divi.powerTrims.void_.int_;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class WildDurationTask extends BukkitRunnable {
        private Player player;
        private UUID uuid;

        private WildListener listener;

        WildDurationTask(WildListener listener, Player player, UUID uuid) {
            this.player = player;
            this.uuid = uuid;
            this.listener = listener;
        }

        public void run() {
            if (!player.isOnline() || !listener.data.endTimes.containsKey(uuid)) {
                listener.exitWildForm(player, true);
                cancel();
                return;
            }
            long endTime = listener.data.endTimes.getOrDefault(uuid, 0L);
            if (System.currentTimeMillis() > endTime) {
                listener.exitWildForm(player, true);
                cancel();
            }
        }
    }
