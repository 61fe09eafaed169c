// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack itemStack;

    public ItemStack getItemStack() { return itemStack; }

    public void setItemStack(ItemStack item) { itemStack = item; }
}
