// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    public void setItemStack(ItemStack item) {}
}
