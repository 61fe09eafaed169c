// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityEvent {
    public PlayerDeathEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) entity; }
}
