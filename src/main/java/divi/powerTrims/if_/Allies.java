/*
 * Treats two players as allies when both are online and the main scoreboard puts each one's name
 * in teams with equal names.
 */
package divi.powerTrims.if_;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

/**
 * Allies are players on the same team of the main scoreboard.
 */
public class Allies {
    public boolean areAllies(UUID a, UUID b) {
        Team teamA = teamOf(a);
        Team teamB = teamOf(b);
        // An offline player, or one on no team, has a null team, so neither player counts as an
        // ally.
        return teamA != null && teamB != null && teamA.getName().equals(teamB.getName());
    }

    private static Team teamOf(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player == null ? null : Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
    }
}
