package divi.powerTrims;

import divi.powerTrims.case_.PluginConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Allies;
import divi.powerTrims.if_.MotionLocks;
import divi.powerTrims.shaded.armorequipevent.ArmorEquipEvent;
import divi.powerTrims.void_.for_.TideListener;
import divi.powerTrims.void_.if_.CoastListener;
import divi.powerTrims.void_.int_.WildListener;
import divi.powerTrims.void_.int_.WildState;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: creates and registers the Tide, Coast and Wild listeners and the status bar.
 */
public class PowerTrimss extends JavaPlugin {
    private TideListener tide;
    private CoastListener coast;
    private WildListener wild;

    @Override
    public void onLoad() {
        // WorldGuard only accepts new flags before it is enabled.
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            WorldGuardHook.registerFlag();
        }
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        PluginConfig config = new PluginConfig(getConfig());
        Allies allies = new Allies();
        NamespacedKey key = new NamespacedKey(this, "trim");
        tide = new TideListener(this, config, allies, key);
        coast = new CoastListener(this, config, allies, key);
        wild = new WildListener(this, key, new WildState(config), allies, config);
        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(tide, this);
        manager.registerEvents(coast, this);
        manager.registerEvents(wild, this);
        ArmorEquipEvent.registerListener(this);
        new StatusBarTask(tide, coast, wild).runTaskTimer(this, 0L, 10L);
    }

    @Override
    public void onDisable() {
        // Every form ends, so max health and scale go back before the plugin's tasks stop.
        coast.endUltimate(null);
        for (Player player : getServer().getOnlinePlayers()) {
            tide.endDominion(player);
            if (wild.data.inForm.contains(player.getUniqueId())) wild.exitWildForm(player, true);
            // Motion locks would otherwise never expire: their tasks stop with the plugin.
            MotionLocks.releaseAll(player, "plugin_disable");
        }
    }
}
