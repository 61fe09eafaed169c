// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who) { this.who = who; }

    public HumanEntity getWhoClicked() { return who; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
