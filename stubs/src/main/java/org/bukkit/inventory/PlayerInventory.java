// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
    // Bukkit's slot numbers: 0-8 hotbar, 9-35 storage, 36-39 boots, leggings, chestplate, helmet.
    private final ItemStack[] slots = new ItemStack[40];
    private int heldSlot;

    public ItemStack getHelmet() {
        return slots[39];
    }

    public void setHelmet(ItemStack item) {
        slots[39] = item;
    }

    // [boots, leggings, chestplate, helmet], null where empty.
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, slots, 36, 4);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }
}
