/*
 * Gives the forms one place to read a player's max health and scale attribute instances and the
 * current max health value.
 */
package divi.powerTrims.byte_;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * The player attributes the forms change.
 */
public class PlayerAttributes {
    public static AttributeInstance maxHealth(Player player) {
        return player.getAttribute(Attribute.MAX_HEALTH);
    }

    public static AttributeInstance scale(Player player) {
        return player.getAttribute(Attribute.SCALE);
    }

    // Current max health, modifiers included.
    public static double currentMaxHealth(Player player) {
        return maxHealth(player).getValue();
    }
}
