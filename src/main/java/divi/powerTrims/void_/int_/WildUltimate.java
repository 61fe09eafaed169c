package divi.powerTrims.void_.int_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.TrimCheck;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The Wild ultimate: the leaf swirl, then Wild form.
 */
final class WildUltimate {
    private final PowerTrimss plugin;
    private final WildListener listener;
    private final WildState data;
    private final NamespacedKey key;

    WildUltimate(PowerTrimss plugin, WildListener listener, WildState data, NamespacedKey key) {
        this.plugin = plugin;
        this.listener = listener;
        this.data = data;
        this.key = key;
    }

    // Spends the charge and starts the swirl, which marks the player pending.
    void start(Player player) {
        data.charge.remove(player.getUniqueId());
        new LeafSwirlEffect(plugin, this, data, key).swirl(player);
    }

    // Called when the swirl ends for an online player: the form starts only if the trim is still worn.
    void heal(Player player) {
        if (TrimCheck.wearsFullSet(plugin, player, TrimPattern.WILD, key)) listener.enterWildForm(player);
    }
}
