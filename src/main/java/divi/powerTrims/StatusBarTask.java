/*
 * Every time it runs, for each online player, it joins the tide, coast and wild status texts in
 * that order with three spaces between them, dropping empty ones. It sends the action bar only
 * when something is left, so a player with no active status gets no empty bar. The plug-in starts
 * it every 10 ticks.
 */
package divi.powerTrims;

import divi.powerTrims.void_.for_.TideListener;
import divi.powerTrims.void_.if_.CoastListener;
import divi.powerTrims.void_.int_.WildListener;

import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shows each online player's non-empty trim status texts in the action bar. Players without any
 * get nothing.
 */
final class StatusBarTask extends BukkitRunnable {
    private final TideListener tide;
    private final CoastListener coast;
    private final WildListener wild;

    StatusBarTask(TideListener tide, CoastListener coast, WildListener wild) {
        this.tide = tide;
        this.coast = coast;
        this.wild = wild;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String text = Stream.of(tide.getStatus(player), coast.getStatusText(player), wild.getWildStatus(player))
                    .filter(Predicate.not(String::isEmpty))
                    .collect(Collectors.joining("   "));
            // Skipping empty text leaves any earlier bar to fade on its own.
            if (!text.isEmpty()) {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
            }
        }
    }
}
