/*
 * Tests behaviour that spans the trims: the per-trim enabled switch, the action bar shown only to
 * full-set wearers, ally exclusion, WorldGuard's "power-trims-ultimates" flag, MotionLocks walking
 * locks, tethers released when Wild form ends, and disabling the plugin undoing every form and
 * lock. charged joins a shared foe named "Foe" on first use and fills a wearer's charge from hits
 * on it.
 */
package divi.powerTrims;

import static org.bukkit.inventory.meta.trim.TrimPattern.COAST;
import static org.bukkit.inventory.meta.trim.TrimPattern.TIDE;
import static org.bukkit.inventory.meta.trim.TrimPattern.WILD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import divi.powerTrims.if_.MotionLocks;
import java.io.IOException;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

class PowerTrimssTest extends ServerTest {
    Player foe;

    /** A wearer of the pattern with full charge, taken from hits on the foe. */
    Player charged(TrimPattern pattern) {
        if (foe == null) foe = server.join("Foe");
        // The player is named after the pattern, for example "COAST".
        Player player = wearer(pattern.name(), pattern);
        fillCharge(player, foe);
        return player;
    }

    /** Max health and scale, e.g. "20.0 1.0". */
    static String form(Player player) {
        // Base values are read, so attribute modifiers do not show up; a player out of form gives
        // "20.0 1.0".
        return player.getAttribute(Attribute.MAX_HEALTH).getBaseValue() + " "
                + player.getAttribute(Attribute.SCALE).getBaseValue();
    }

    Location at(double x, double z) {
        // No .5 offset is added, so callers pass block-centre coordinates themselves.
        return new Location(server.getWorld(), x, 0, z);
    }

    @Test
    void disabledTrimRefusesOnlyItsOwnUltimate() throws IOException {
        // Only Coast is switched off; the plugin itself stays enabled.
        enable("coast:", "  enabled: false");
        assertTrue(server.isPluginEnabled("PowerTrims"));
        Player coast = charged(COAST), tide = charged(TIDE);
        assertTrue(press(coast, 1));
        assertFalse(press(tide, 1));
        server.tick(40);
        assertEquals("20.0 1.0", form(coast));
        // The refused press leaves the charge untouched, so the bar still offers the ultimate.
        assertEquals("Ult Ready (Shift+1)", bar(coast));
        assertEquals("40.0 1.5", form(tide));
    }

    @Test
    void statusBarShowsWearersOnlyTheirChargeAndForm() throws IOException {
        enable();
        Player tide = wearer("Tess", TIDE), other = server.join("Other");
        // Pia lacks a helmet, and Max wears Coast armour under a Tide-trimmed helmet, so neither
        // has a full set of one trim.
        Player partial = wearer("Pia", WILD), mixed = wearer("Max", COAST);
        partial.getInventory().setHelmet(null);
        mixed.getInventory().setHelmet(tide.getInventory().getHelmet());
        // A single 1-damage hit taken gives Tide 5%.
        server.attack(other, tide, 1);
        server.tick(10);
        assertEquals("Tidal Charge: 5%", bar(tide));
        fillCharge(tide, other);
        assertEquals("Ult Ready (Shift+1)", bar(tide));
        press(tide, 1);
        server.tick(40);
        assertTrue(bar(tide).startsWith("Leviathan: ACTIVE | A1: READY"), bar(tide));
        // The non-wearer and both incomplete sets never receive an action bar.
        for (Player player : List.of(other, partial, mixed)) assertEquals(List.of(), player.getActionBarLog());
    }

    @Test
    void alliesAreNeverHurtPulledOrTethered() throws IOException {
        enable();
        Player tide = charged(TIDE), wild = charged(WILD), ally = server.join("Al");
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = board.registerNewTeam("t");
        for (Player player : List.of(tide, wild, ally)) team.addEntry(player.getName());
        // The foe sits on a separate team "u", so team membership alone does not make two players
        // allies.
        board.registerNewTeam("u").addEntry(foe.getName());
        press(tide, 1);
        press(wild, 1);
        server.tick(40);
        foe.teleport(at(2.5, 0.5));
        ally.teleport(at(0.5, 2.5));
        double health = foe.getHealth();
        press(tide, 7);
        server.tick(1);
        // The vortex pulls the foe (negative x velocity) but gives the ally no velocity at all.
        assertTrue(foe.getVelocity().getX() < 0);
        assertEquals(0, ally.getVelocity().length());
        server.tick(70);
        // After 70 ticks the foe has lost health and food, the food loss coming from Wild's
        // tether, while the allied player keeps full health and food.
        assertTrue(foe.getHealth() < health && foe.getFoodLevel() < 20);
        assertEquals(20, ally.getHealth());
        assertEquals(20, ally.getFoodLevel());
    }

    @Test
    void regionDenyingTheFlagRefusesEveryUltimate() throws IOException {
        // WorldGuard is loaded before the plugin is enabled, so the plugin's flag can be found in
        // the registry.
        server.loadWorldGuard();
        enable();
        StateFlag flag = (StateFlag) WorldGuard.getInstance().getFlagRegistry().get("power-trims-ultimates");
        // The region covers -9 to 9 on every axis around the spawn point.
        ProtectedCuboidRegion arena = new ProtectedCuboidRegion("arena", BlockVector3.at(-9, -9, -9), BlockVector3.at(9, 9, 9));
        arena.setFlag(flag, StateFlag.State.DENY);
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(server.getWorld())).addRegion(arena);
        for (TrimPattern pattern : List.of(TIDE, COAST, WILD)) {
            Player player = charged(pattern);
            assertTrue(press(player, 1));
            // Wild refuses with its own message, while Tide and Coast share one.
            assertEquals(List.of(pattern == WILD ? "You cannot use abilities in this region!"
                    : "Cannot use ultimate in this region."), chat(player));
            player.teleport(at(20.5, 0.5));
            // At x 20.5 the player is outside the region, and the charge kept from the refused
            // press lets the ultimate start.
            assertFalse(press(player, 1));
        }
    }

    @Test
    void abilityLocksStopWalkingUntilTheyEnd() throws IOException {
        enable();
        Player coast = charged(COAST);
        press(coast, 1);
        server.tick(40);
        foe.teleport(at(0.5, 4.5));
        // Yaw 0 faces +z, toward the foe, and pitch 30 looks slightly down.
        coast.setRotation(0, 30);
        press(coast, 7);
        server.tick(29);
        assertTrue(foe.getVelocity().getY() > 0);
        // The strike launches the foe and sets its walk speed to 0 while the lock holds.
        assertEquals(0f, foe.getWalkSpeed());
        server.tick(16);
        // 16 ticks later the lock has ended and the default walk speed 0.2 is back.
        assertEquals(0.2f, foe.getWalkSpeed());
        press(coast, 9);
        server.tick(19);
        // The dash locks the caster's own walking for 20 ticks.
        assertEquals(0f, coast.getWalkSpeed());
        server.tick(1);
        assertEquals(0.2f, coast.getWalkSpeed());
    }

    @Test
    void overlappingLocksHoldUntilTheLastEnds() throws IOException {
        enable();
        JavaPlugin plugin = (JavaPlugin) server.getPlugin("PowerTrims");
        Player player = server.join("Lee");
        player.setWalkSpeed(0.3f);
        MotionLocks.lock(plugin, player, "a", 10, false);
        MotionLocks.Lock replaced = MotionLocks.lock(plugin, player, "b", 5, false);
        // Locking "b" again replaces the 5-tick "b" lock with a 20-tick one.
        MotionLocks.lock(plugin, player, "b", 20, false);
        // Closing the replaced handle does not release the newer "b" lock.
        replaced.close();
        server.tick(19);
        // Walking stays at 0 until the longest lock ends at tick 20; then the speed from before
        // the first lock, 0.3, is restored.
        assertEquals(0f, player.getWalkSpeed());
        server.tick(1);
        assertEquals(0.3f, player.getWalkSpeed());
    }

    @Test
    void wildFormEndReleasesTetheredPlayers() throws Exception {
        // A one-second form keeps the wait short.
        enable("wild:", "  duration: 1");
        Player wild = charged(WILD);
        press(wild, 1);
        server.tick(40);
        // At x 6.5 the foe is beyond the tether range, so it is pulled and its walking locked.
        foe.teleport(at(6.5, 0.5));
        server.tick(4);
        assertEquals(0f, foe.getWalkSpeed());
        // The form's end is checked against wall-clock milliseconds, so real time must pass, not
        // just ticks.
        Thread.sleep(1100);
        // Kept beyond 4 blocks, the foe is pulled and locked anew every 4 ticks until the form ends.
        for (int i = 0; i < 40 && !chat(wild).contains("The jungle's power fades..."); i++) {
            foe.teleport(at(6.5, 0.5));
            server.tick(1);
        }
        // Once the form ends, the tether's lock is released and walking returns to 0.2.
        assertEquals(0.2f, foe.getWalkSpeed());
    }

    @Test
    void disablingRestoresEveryFormAndLock() throws IOException {
        enable();
        List<Player> casters = List.of(charged(TIDE), charged(COAST), charged(WILD));
        // Allies: no tether, so only the plug-in's disable can release the dash lock.
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("t");
        casters.forEach(player -> team.addEntry(player.getName()));
        casters.forEach(player -> press(player, 1));
        server.tick(40);
        // Coast's dash (key 9) starts a walking lock that nothing else will release, because
        // allies are never tethered.
        press(casters.get(1), 9);
        for (Player player : casters) assertEquals("40.0 1.5", form(player));
        server.disablePlugins();
        for (Player player : casters) {
            // Disabling the plugin restores every caster's base attributes and the walk speed held
            // by the dash lock.
            assertEquals("20.0 1.0", form(player));
            assertEquals(0.2f, player.getWalkSpeed());
        }
    }
}
