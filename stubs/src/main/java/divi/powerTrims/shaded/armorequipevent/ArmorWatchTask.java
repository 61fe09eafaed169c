// Stand-in for the shaded armor-equip library (see README): only what the plug-in calls.
package divi.powerTrims.shaded.armorequipevent;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

// Each tick, compares every online player's armor with what it saw last; a player's first look fires nothing.
final class ArmorWatchTask extends BukkitRunnable {
    private final Map<UUID, ItemStack[]> lastSeen = new ConcurrentHashMap<>();

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Copies, so a change made to an item in place is seen too.
            ItemStack[] armor = Arrays.stream(player.getInventory().getArmorContents())
                    .map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
            ItemStack[] previous = lastSeen.put(player.getUniqueId(), armor);
            if (previous != null && !Arrays.equals(previous, armor)) {
                Bukkit.getPluginManager().callEvent(new ArmorEquipEvent(player));
            }
        }
    }
}
