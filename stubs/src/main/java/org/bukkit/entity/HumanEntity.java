// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();

    public PlayerInventory getInventory() { return inventory; }
}
