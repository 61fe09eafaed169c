// Stand-in for the shaded armor-equip library (see README): only what the plug-in calls.
package divi.powerTrims.shaded.armorequipevent;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Fired after a player's armor contents changed.
public class ArmorEquipEvent extends PlayerEvent {
    public ArmorEquipEvent(Player player) {
        super(player);
    }

    public static void registerListener(JavaPlugin plugin) {
        new ArmorWatchTask().runTaskTimer(plugin, 0L, 1L);
    }
}
