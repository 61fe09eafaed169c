// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.inventory.meta;

// A plain item's meta holds nothing the plug-in reads.
public class ItemMeta {
    @Override
    public ItemMeta clone() {
        return new ItemMeta();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
