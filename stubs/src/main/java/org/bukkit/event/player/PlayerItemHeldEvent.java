// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
    private final int current;
    private boolean cancelled;

    public PlayerItemHeldEvent(Player player, int previous, int current) {
        super(player);
        this.current = current;
    }

    public int getNewSlot() { return current; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
