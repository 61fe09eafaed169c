package divi.powerTrims.else_;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * WorldGuard hook: the region flag that allows or denies ultimates. Only used when WorldGuard is
 * present, so the plugin runs without it on the class path.
 */
public class WorldGuardHook {
    private static final String FLAG_NAME = "power-trims-ultimates";

    // The plugin's flag, null until registered.
    private static StateFlag ultimatesFlag;

    // Called from onLoad: WorldGuard takes new flags only before it is enabled.
    public static void registerFlag() {
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        try {
            StateFlag flag = new StateFlag(FLAG_NAME, true);
            registry.register(flag);
            ultimatesFlag = flag;
        } catch (FlagConflictException e) {
            // Already registered, e.g. by an earlier load of this plugin.
            if (registry.get(FLAG_NAME) instanceof StateFlag flag) ultimatesFlag = flag;
        }
    }

    // May the player use ultimates where it stands. A null player gets false.
    public static boolean canUseUltimates(Player player) {
        return player != null && allowsUltimates(player.getLocation(), player);
    }

    private static boolean isAvailable() {
        return ultimatesFlag != null && Bukkit.getPluginManager().isPluginEnabled("WorldGuard");
    }

    // Does the flag allow ultimates at the location; the player may be null.
    public static boolean allowsUltimates(Location location, Player player) {
        return !isAvailable() || WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery().testState(
                BukkitAdapter.adapt(location), player == null ? null : WorldGuardPlugin.inst().wrapPlayer(player), ultimatesFlag);
    }
}
