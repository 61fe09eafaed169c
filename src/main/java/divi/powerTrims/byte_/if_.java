package divi.powerTrims.byte_;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * The player attributes the forms change.
 */
public class if_ {
    public static AttributeInstance if__3(Player player) {
        return player.getAttribute(Attribute.MAX_HEALTH);
    }

    public static AttributeInstance int__2(Player player) {
        return player.getAttribute(Attribute.SCALE);
    }

    // Current max health, modifiers included.
    public static double if__4(Player player) {
        return if__3(player).getValue();
    }
}
