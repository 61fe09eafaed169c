package divi.powerTrims.if_;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Chat lines for refusals and abilities.
 */
public class Messages {
    public static void sendError(Player player, String message) {
        player.sendMessage(ChatColor.RED + message);
    }

    // For example "[Tide] Maelstrom Vortex!".
    public static void sendTrimMessage(Player player, String trimName, ChatColor color, String message) {
        player.sendMessage(ChatColor.DARK_GRAY + "[" + color + trimName + ChatColor.DARK_GRAY + "] " + color + message);
    }
}
