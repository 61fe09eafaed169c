/*
 * Drives the Coast trim through the test server: charge gain, refusals, the Tidal Deity form's
 * timing and attributes, its end on death, quit and disable, and its three abilities (trident
 * strike on key 7, sneaking beam on key 8, dash on swap-hands or key 9). Helpers build charged
 * wearers, place players at block centres, turn their aim toward a point and put players on one
 * scoreboard team to mark them as allies. In these tests a press that returns false goes with an
 * accepted ability, and one that returns true goes with a refusal.
 */
package divi.powerTrims;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class CoastTest extends ServerTest {
    /**
     * Shared by every charged call in one test, so all wearers gain their charge by hitting the
     * same player.
     */
    Player foe;

    /** A Coast wearer with full charge; foe is the player it hit. */
    Player charged(String name) {
        Player player = wearer(name, TrimPattern.COAST);
        // The first call joins "Finn"; later calls reuse that player.
        if (foe == null) foe = server.join("Finn");
        fillCharge(player, foe);
        return player;
    }

    /** A Coast wearer in Tidal Deity Form, past its 20-tick transformation. */
    Player deity(String name) {
        Player player = charged(name);
        // False here means the ultimate was accepted; 21 ticks is one more than the
        // transformation, the first tick at which max health reads 40.
        assertFalse(press(player, 1));
        server.tick(21);
        return player;
    }

    Player at(Player player, double x, double z) {
        // Adding .5 puts the player in the middle of the block at y 0.
        player.teleport(new Location(server.getWorld(), x + .5, 0, z + .5));
        return player;
    }

    void aim(Player player, double x, double y, double z) {
        Location eye = player.getEyeLocation();
        // The arguments are a point, not a direction: the view turns from the eye toward that
        // point while the position stays put.
        player.teleport(player.getLocation().setDirection(new Vector(x, y, z).subtract(eye.toVector())));
    }

    void ally(Player... players) {
        // registerNewTeam fails when team "t" already exists, so ally is called at most once per
        // test.
        var team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("t");
        for (Player p : players) team.addEntry(p.getName());
    }

    static double maxHealth(LivingEntity e) {
        // getValue includes any modifiers, unlike the base value.
        return e.getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    static double scale(LivingEntity e) {
        return e.getAttribute(Attribute.SCALE).getValue();
    }

    static String lastChat(Player player) {
        List<String> lines = chat(player);
        // An empty string stands for a player who has received no chat yet.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    static void assertFormOver(Player player) {
        assertEquals("[Coast] Tidal form dissipated.", lastChat(player));
        // 20 and 1 are the vanilla max health and scale, so these asserts show the form's changes
        // were undone.
        assertEquals(20, maxHealth(player));
        assertEquals(1, scale(player));
    }

    @Test
    void chargeFromHitsTakenAndDealt() throws Exception {
        enable();
        Player cora = wearer("Cora", TrimPattern.COAST), finn = server.join("Finn");
        // One hit taken, one melee hit dealt and one arrow dealt add up to 25% of the cap.
        server.attack(finn, cora, .1);
        server.attack(cora, finn, .1);
        server.shoot(cora, finn, .1);
        server.tick(10);
        assertEquals("Tidal Charge: 25%", bar(cora));
        fillCharge(cora, finn);
        assertEquals("Ult Ready (Shift+1)", bar(cora));
        // Finn wears no trim, so no action bar is ever sent to him.
        assertEquals("", bar(finn));
    }

    @Test
    void refusedWithoutFullChargeFullSetOrForm() throws Exception {
        enable();
        Player cora = wearer("Cora", TrimPattern.COAST), finn = server.join("Finn");
        // Nine dealt hits reach only 90%, so the ultimate is refused.
        for (int i = 0; i < 9; i++) server.attack(cora, finn, .1);
        assertTrue(press(cora, 1));
        server.attack(cora, finn, .1);
        // The tenth hit fills the charge, but without the helmet the set is no longer full, so the
        // press is still refused.
        cora.getInventory().setHelmet(null);
        assertTrue(press(cora, 1));
        // Outside the form, keys 7 to 9 and swap-hands are all left alone.
        for (int key : new int[] {7, 8, 9}) assertTrue(press(cora, key));
        assertTrue(server.swapHands(cora));
        server.tick(30);
        assertEquals(20, maxHealth(cora));
        assertEquals(List.of(), chat(cora));
    }

    @Test
    void tidalDeityFormLastsItsDuration() throws Exception {
        enable();
        Player cora = charged("Cora");
        assertFalse(press(cora, 1));
        // After 20 ticks the transformation is still running; the form's attributes appear on tick
        // 21.
        server.tick(20);
        assertEquals(20, maxHealth(cora));
        server.tick(1);
        assertEquals(40, maxHealth(cora));
        assertEquals(40, cora.getHealth());
        assertEquals(1.5, scale(cora));
        assertEquals("[Coast] ** TIDAL DEITY FORM **", lastChat(cora));
        server.tick(10);
        for (var effect : List.of(CONDUIT_POWER, DOLPHINS_GRACE, WATER_BREATHING)) assertTrue(cora.hasPotionEffect(effect));
        assertEquals("Deity Form: ACTIVE | A1: READY | A2: READY | A3: READY", bar(cora));
        // 20 + 1 + 10 + 568 = 599 ticks after the press the form still holds; it ends at tick 600,
        // which is 30 seconds.
        server.tick(568);
        assertEquals(40, maxHealth(cora));
        server.tick(1);
        assertFormOver(cora);
        server.tick(10);
        // The charge was spent when the form started, so the bar returns to 0%.
        assertEquals("Tidal Charge: 0%", bar(cora));
    }

    @Test
    void formEndsOnDeathQuitAndDisable() throws Exception {
        enable();
        Player dee = charged("Dee");
        press(dee, 1);
        // 30 damage kills Dee during the transformation; the form still reports its end and her
        // attributes are reset.
        server.attack(foe, dee, 30);
        server.tick(21);
        assertFormOver(dee);
        server.respawn(dee);
        fillCharge(dee, foe);
        press(dee, 1);
        // After respawning, a new form lasts its full time, so nothing left over from the death
        // cuts it short.
        server.tick(590);
        assertEquals(40, maxHealth(dee));
        Player quinn = deity("Quinn"), cora = deity("Cora"), dora = deity("Dora");
        // Quitting and disabling the plugin both undo the form at once, with no tick in between.
        server.quit(quinn);
        assertFormOver(quinn);
        server.disablePlugins();
        assertFormOver(cora);
        assertFormOver(dora);
    }

    @Test
    void tridentStrikeFreezesEveryoneThenHitsNonAllies() throws Exception {
        enable();
        Player cora = deity("Cora"), amy = at(server.join("Amy"), 2, 2);
        ally(cora, amy);
        at(foe, 5, 0);
        Zombie zombie = server.spawn(new Location(server.getWorld(), 4.5, 0, -2.5), Zombie.class);
        // Looking straight up hits no block or target: the strike is refused with a message, but
        // the press is still consumed.
        cora.teleport(cora.getLocation().setDirection(new Vector(0, 1, 0)));
        assertFalse(press(cora, 7));
        assertEquals("Look at a block or target to strike!", lastChat(cora));
        aim(cora, 4.5, 0, .5);
        double foeHealth = foe.getHealth();
        assertFalse(press(cora, 7));
        server.tick(2);
        // Two ticks in, Amy's view has been turned toward a point 30 blocks above the aimed spot,
        // where the trident appears.
        Vector toTrident = new Vector(4.5, 30, .5).subtract(amy.getEyeLocation().toVector());
        assertEquals(0, amy.getEyeLocation().getDirection().angle(toTrident), .01);
        server.tick(25);
        // The freeze falls on everyone nearby, including the ally and the caster.
        assertTrue(amy.getFreezeTicks() > 0 && cora.getFreezeTicks() > 0);
        server.move(amy, amy.getLocation().add(1, 0, 0));
        assertEquals(2.5, amy.getLocation().getX());
        // While frozen, each of these actions is cancelled, including the caster's swap-hands
        // dash.
        assertFalse(server.interact(amy) || server.interactEntity(amy, foe) || server.dropItem(amy)
                || server.clickInventory(amy) || server.pressHotbar(amy, 3) || server.swapHands(cora));
        server.attack(amy, zombie, 5);
        amy.damage(5);
        server.tick(1);
        // Damage taken during the freeze is cancelled, and the strike has not landed yet.
        assertEquals(20, amy.getHealth());
        assertEquals(foeHealth, foe.getHealth());
        server.tick(1);
        // One tick later the non-allies (the foe and the zombie) each lose 14 health (the zombie
        // goes from 20 to 6) and are thrown upward, while the ally and the caster lose nothing.
        assertEquals(foeHealth - 14, foe.getHealth());
        assertEquals(6, zombie.getHealth());
        assertEquals(20, amy.getHealth());
        assertEquals(40, cora.getHealth());
        assertTrue(foe.getVelocity().getY() > 1 && zombie.getVelocity().getY() > 1);
        server.tick(1);
        // Amplifier 0 is Slowness I.
        assertEquals(0, foe.getPotionEffect(SLOWNESS).getAmplifier());
        server.move(amy, amy.getLocation().add(1, 0, 0));
        // The freeze has lifted, so Amy's next move goes through.
        assertEquals(3.5, amy.getLocation().getX());
        assertFalse(press(cora, 7));
        assertEquals("Trident on cooldown!", lastChat(cora));
    }

    @Test
    void beamChannelsWhileSneaking() throws Exception {
        enable();
        Player cora = deity("Cora"), amy = at(server.join("Amy"), 3, 0);
        ally(cora, amy);
        at(foe, 6, 0);
        foe.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100);
        foe.setHealth(100);
        aim(cora, -5, 2, .5);
        // Aiming away from everyone finds no target in range, so the beam does not start.
        assertFalse(press(cora, 8));
        assertEquals("No target in range!", lastChat(cora));
        aim(cora, 6.5, 1, .5);
        assertFalse(press(cora, 8));
        server.tick(2);
        // A second press while the beam channels is still consumed.
        assertFalse(press(cora, 8));
        server.tick(18);
        // No damage lands during the first 20 ticks of the channel.
        assertEquals(100, foe.getHealth());
        server.tick(10);
        // By tick 30 the foe has lost 42 health, while the allied Amy standing between them takes
        // none.
        assertEquals(58, foe.getHealth());
        assertEquals(20, amy.getHealth());
        // Releasing sneak ends the channel on the next tick, and no further damage follows.
        cora.setSneaking(false);
        server.tick(1);
        assertEquals("[Coast] Channeling stopped.", lastChat(cora));
        server.tick(5);
        assertEquals(58, foe.getHealth());
        // The cooldown starts even though the channel was cut short.
        assertFalse(press(cora, 8));
        assertEquals("Beam on cooldown!", lastChat(cora));
    }

    @Test
    void beamEndsWhenAWallBreaksLineOfSight() throws Exception {
        enable();
        Player cora = deity("Cora");
        at(foe, 6, 0);
        foe.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100);
        foe.setHealth(100);
        // A stone wall at x 3, four blocks high and three wide, stands between the caster at x 0.5
        // and the foe at x 6.5.
        for (int y = 0; y < 4; y++) for (int z = -1; z <= 1; z++) server.getWorld().setType(3, y, z, Material.STONE);
        aim(cora, 6.5, 1, .5);
        assertFalse(press(cora, 8));
        server.tick(40);
        assertEquals("[Coast] Line of sight broken!", lastChat(cora));
        double foeHealth = foe.getHealth();
        server.tick(20);
        // Once sight is broken, the beam stops dealing damage and still goes on cooldown.
        assertEquals(foeHealth, foe.getHealth());
        assertFalse(press(cora, 8));
        assertEquals("Beam on cooldown!", lastChat(cora));
    }

    @Test
    void dashLaunchesAndHitsEachNonAllyOnce() throws Exception {
        enable();
        Player cora = deity("Cora"), amy = at(server.join("Amy"), 3, 1);
        ally(cora, amy);
        at(foe, 4, 0);
        double foeHealth = foe.getHealth();
        // Aiming at eye height makes the dash flat along +x.
        aim(cora, 10.5, cora.getEyeLocation().getY(), .5);
        assertFalse(server.swapHands(cora));
        // The launch velocity is exactly 2 blocks per tick along the aim, with no vertical part.
        assertEquals(0, cora.getVelocity().distance(new Vector(2, 0, 0)), 1e-9);
        server.tick(10);
        assertTrue(cora.getLocation().getX() > 4);
        // The dash passes the foe and hurts it once for 6, while the allied Amy beside its path is
        // not hit.
        assertEquals(foeHealth - 6, foe.getHealth());
        assertEquals(20, amy.getHealth());
        // Only A3 counts down, shown as seconds with one decimal.
        assertTrue(bar(cora).matches(".*A2: READY \\| A3: \\d\\.\\ds"));
        // Key 9 triggers the same dash, so it reports the running cooldown.
        assertFalse(press(cora, 9));
        assertEquals("Dash on cooldown!", lastChat(cora));
    }
}
