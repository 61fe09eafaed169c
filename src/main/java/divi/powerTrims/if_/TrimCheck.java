/*
 * Checks that every armor slot holds an item whose armor meta has a trim with exactly the given
 * pattern. One empty slot or one other pattern fails the check.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Wearer check: all four armor pieces carry the trim pattern. The key is not needed for it.
 */
public class TrimCheck {
    public static boolean wearsFullSet(Player player, TrimPattern pattern, NamespacedKey key) {
        for (ItemStack item : player.getInventory().getArmorContents()) {
            if (item == null || !(item.getItemMeta() instanceof ArmorMeta meta) || !meta.hasTrim()
                    || !meta.getTrim().getPattern().equals(pattern)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This overload ignores the plug-in and forwards to the check above.
     */
    public static boolean wearsFullSet(PowerTrimss plugin, Player player, TrimPattern pattern, NamespacedKey key) {
        return wearsFullSet(player, pattern, key);
    }
}
