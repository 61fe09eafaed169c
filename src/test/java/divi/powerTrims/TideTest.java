/*
 * Tests the Tide trim: charge from hits, refusals, and Leviathan's dominion, which transforms the
 * caster after about 31 ticks into a 40-health, 1.5-scale form with buffs and three healing
 * guardians that follow it. Further tests cover the form's end by time, death and quit, its three
 * abilities (Maelstrom Vortex on key 7, Depth Charge on key 8, Guardian's Blessing on swap-hands)
 * and its refusal of slowing effects. Tara is the caster and Bob the foe, placed 3 blocks along x;
 * ally puts Amy on Tara's team.
 */
package divi.powerTrims;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class TideTest extends ServerTest {
    Player tara, bob;

    /**
     * The config has to be written before the plugin loads, so setup starts here.
     */
    void start(String... config) throws IOException {
        enable(config);
        tara = wearer("Tara", TrimPattern.TIDE);
        bob = server.join("Bob");
        bob.teleport(at(3, 0));
    }

    Location at(double x, double z) {
        return new Location(server.getWorld(), x + .5, 0, z + .5);
    }

    /** Full charge, sneak + 1, the transformation and the first buffs. */
    void dominion() {
        fillCharge(tara, bob);
        assertFalse(press(tara, 1));
        // 32 ticks clears the transformation, which is still running at tick 30 and done by tick
        // 32.
        server.tick(32);
    }

    Zombie zombie(double x, double z) {
        return server.spawn(at(x, z), Zombie.class);
    }

    Player ally(double x, double z) {
        Player amy = server.join("Amy");
        amy.teleport(at(x, z));
        // Team "t" can be registered only once, so ally is called at most once per test.
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("t");
        team.addEntry("Tara");
        team.addEntry("Amy");
        return amy;
    }

    void aim(Location target) {
        // Only the view direction changes: the look goes from Tara's eye toward the target.
        tara.teleport(tara.getLocation().setDirection(target.toVector().subtract(tara.getEyeLocation().toVector())));
    }

    static double max(Player p) {
        return p.getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    static double scale(Player p) {
        return p.getAttribute(Attribute.SCALE).getValue();
    }

    List<Guardian> guardians() {
        // The metadata tag singles out the trim's healing guardians.
        return server.getWorld().getEntities().stream()
                .filter(e -> e instanceof Guardian && e.hasMetadata("tideHealingGuardian")).map(Guardian.class::cast).toList();
    }

    /** The healing guardians circle near the caster, clear above its eyes and its line of aim. */
    void assertGuardiansAboveEyes() {
        assertEquals(3, guardians().size());
        for (Guardian g : guardians()) {
            assertTrue(g.getLocation().distance(tara.getLocation()) < 5);
            // Each guardian floats more than half a block above the caster's eyes, clear of its
            // line of aim.
            assertTrue(g.getLocation().getY() > tara.getEyeLocation().getY() + .5);
        }
    }

    @Test
    void chargeFromHitsTakenAndDealt() throws IOException {
        start("tide:", "  duration: 2");
        server.attack(bob, tara, 1);
        server.shoot(tara, bob, 1);
        server.tick(10);
        // One hit taken plus one arrow dealt gives 15%.
        assertEquals("Tidal Charge: 15%", bar(tara));
        assertEquals("", bar(bob));
        server.attack(tara, bob, 1);
        server.tick(10);
        // The melee hit dealt adds 10%, bringing the total to 25%.
        assertEquals("Tidal Charge: 25%", bar(tara));
        dominion();
        server.attack(bob, tara, 1);
        server.shoot(tara, bob, 1);
        server.tick(20);
        // Starting dominion spends the charge, and hits during it add none, so the bar reads 0%.
        assertEquals("Tidal Charge: 0%", bar(tara));
    }

    @Test
    void abilitiesNeedFullChargeAndDominion() throws IOException {
        start();
        for (int i = 0; i < 9; i++) server.attack(tara, bob, 0.1);
        assertTrue(press(tara, 1));
        // Before full charge, the abilities and the ultimate all go unhandled.
        assertTrue(press(tara, 7));
        assertTrue(press(tara, 8));
        assertTrue(server.swapHands(tara));
        server.tick(40);
        assertEquals("Tidal Charge: 90%", bar(tara));
        server.attack(tara, bob, 0.1);
        tara.setSneaking(false);
        // With full charge, pressing 1 without sneaking is not taken, and the bar still offers the
        // ultimate.
        assertTrue(server.pressHotbar(tara, 0));
        server.tick(40);
        assertEquals("Ult Ready (Shift+1)", bar(tara));
        assertEquals(20, max(tara));
        assertEquals(List.of(), guardians());
        assertEquals(List.of(), chat(tara));
    }

    @Test
    void disabledDominionIsRefused() throws IOException {
        start("tide:", "  enabled: false");
        fillCharge(tara, bob);
        assertTrue(press(tara, 1));
        server.tick(40);
        assertEquals(20, max(tara));
    }

    @Test
    void dominionTransformsHealsAndEnds() throws IOException {
        start();
        fillCharge(tara, bob);
        assertFalse(press(tara, 1));
        server.tick(30);
        // The max-health change waits for the transformation to finish.
        assertEquals(20, max(tara));
        server.tick(2);
        assertEquals(40, max(tara));
        assertEquals(40, tara.getHealth());
        assertEquals(1.5, scale(tara));
        for (PotionEffectType type : List.of(CONDUIT_POWER, DOLPHINS_GRACE, WATER_BREATHING, RESISTANCE))
            assertTrue(tara.hasPotionEffect(type));
        tara.teleport(at(10, 0));
        // One tick after the caster moves 10 blocks, the guardians are around it again.
        server.tick(1);
        assertGuardiansAboveEyes();
        double bobHealth = bob.getHealth();
        server.attack(guardians().get(0), tara, 5);
        server.attack(guardians().get(0), bob, 5);
        assertEquals(40, tara.getHealth());
        // Guardian attacks hurt neither the caster nor other players.
        assertEquals(bobHealth, bob.getHealth());
        tara.setHealth(33);
        server.tick(40);
        // The guardians heal 4.5 per 40 ticks: 33 becomes 37.5, and the next heal stops at the cap
        // of 40.
        assertEquals(37.5, tara.getHealth());
        server.tick(40);
        assertEquals(40, tara.getHealth());
        // A max-health modifier (such as Health Boost) lifts the heal's cap above the base value.
        NamespacedKey key = new NamespacedKey(Bukkit.getPluginManager().getPlugin("PowerTrims"), "boost");
        AttributeModifier boost = new AttributeModifier(key, 10, AttributeModifier.Operation.ADD_NUMBER);
        tara.getAttribute(Attribute.MAX_HEALTH).addModifier(boost);
        tara.setHealth(45);
        server.tick(40);
        // With the +10 modifier the cap is 50, so 45 becomes 49.5.
        assertEquals(49.5, tara.getHealth());
        tara.getAttribute(Attribute.MAX_HEALTH).removeModifier(boost);
        assertGuardiansAboveEyes();
        assertEquals("Leviathan: ACTIVE | A1: READY | A2: READY | A3: READY", bar(tara));
        server.tick(446);
        assertEquals(40, max(tara));
        server.tick(1);
        // The form ends 600 ticks (30 seconds) after the press: 32 + 1 + 40 + 40 + 40 + 446 = 599
        // ticks still show 40, and the next tick undoes the form and removes the guardians.
        assertEquals(20, max(tara));
        assertEquals(1, scale(tara));
        assertEquals(List.of(), guardians());
        assertTrue(chat(tara).contains("[Tide] Leviathan's dominion faded."));
    }

    @Test
    void dominionEndsOnDeathAndQuit() throws IOException {
        start();
        Player uma = wearer("Uma", TrimPattern.TIDE);
        uma.teleport(at(0, 10));
        fillCharge(uma, bob);
        press(uma, 1);
        server.tick(10);
        // Uma dies 10 ticks into her transformation, so her form never starts and she spawns no
        // guardians.
        server.attack(bob, uma, 100);
        dominion();
        assertEquals(20, max(uma));
        assertEquals(3, guardians().size());
        server.quit(tara);
        // Quitting undoes the form and removes the guardians right away.
        assertEquals(20, max(tara));
        assertEquals(1, scale(tara));
        assertEquals(List.of(), guardians());
    }

    @Test
    void vortexPullsThenDamagesAndSlows() throws IOException {
        start();
        Player amy = ally(-3, 0);
        dominion();
        Zombie zombie = zombie(0, 4);
        assertFalse(press(tara, 7));
        server.tick(5);
        // Five ticks in, the zombie has been pulled toward the caster but not yet hurt.
        assertTrue(zombie.getLocation().getZ() < 4);
        assertEquals(20, zombie.getHealth());
        server.tick(60);
        // After 60 more ticks it has lost 8 health and carries Slowness.
        assertEquals(12, zombie.getHealth());
        assertTrue(zombie.hasPotionEffect(SLOWNESS));
        // The ally keeps both its position and its health.
        assertEquals(at(-3, 0), amy.getLocation());
        assertEquals(20, amy.getHealth());
        // Only A1 shows a countdown in seconds.
        assertTrue(bar(tara).matches("Leviathan: ACTIVE \\| A1: \\d+\\.\\ds \\| A2: READY \\| A3: READY"));
        assertFalse(press(tara, 7));
        assertTrue(chat(tara).contains("Maelstrom Vortex on cooldown!"));
    }

    @Test
    void depthChargeBlastsTheEntityLookedAt() throws IOException {
        start();
        dominion();
        // The target stands beyond a healing guardian (not the one in line with Bob), as the caster sees it.
        Vector line = guardians().get(1).getLocation().toVector().subtract(tara.getLocation().toVector()).setY(0).normalize();
        // The ally stands 7 blocks out on the same line, in front of the target at 10 and the
        // second zombie at 13.
        Player amy = ally(line.getX() * 7, line.getZ() * 7);
        Zombie target = zombie(line.getX() * 10, line.getZ() * 10), behind = zombie(line.getX() * 13, line.getZ() * 13);
        aim(target.getLocation().add(0, 1, 0));
        assertFalse(press(tara, 8));
        server.tick(10);
        for (Zombie zombie : List.of(target, behind)) {
            // Both zombies go from 20 to 10 and are slowed; the one behind is thrown more than 14
            // blocks from the caster.
            assertEquals(10, zombie.getHealth());
            assertTrue(zombie.hasPotionEffect(SLOWNESS));
        }
        assertTrue(behind.getLocation().distance(tara.getLocation()) > 14);
        // The ally on the line of sight is neither the chosen target nor hit by the blast.
        assertEquals(20, amy.getHealth());
        assertFalse(press(tara, 8));
        assertTrue(chat(tara).contains("Depth Charge on cooldown!"));
    }

    @Test
    void depthChargeBlastsTheBlockOrFullRange() throws IOException {
        // A zero cooldown allows two casts in one test.
        start("tide:", "  depth-charge-cooldown: 0");
        dominion();
        Zombie byBlock = zombie(2, 6), atRange = zombie(0, 26);
        aim(at(0, 6));
        press(tara, 8);
        server.tick(10);
        // Aiming at the ground block at z 6 blasts there: the zombie 2 blocks away is hit, while
        // the one at z 26 is not.
        assertEquals(10, byBlock.getHealth());
        assertEquals(20, atRange.getHealth());
        // A level aim with no block or entity sends the blast to full range, where the zombie 26
        // blocks away is hit.
        aim(tara.getEyeLocation().add(0, 0, 1));
        press(tara, 8);
        server.tick(20);
        assertEquals(10, atRange.getHealth());
    }

    @Test
    void blessingHealsAlliesAndCursesEnemies() throws IOException {
        start();
        Player amy = ally(0, 4);
        dominion();
        Zombie near = zombie(0, -7), far = zombie(0, -12);
        tara.setHealth(36);
        amy.setHealth(10);
        assertFalse(server.swapHands(tara));
        // The blessing heals at once: Tara goes from 36 to the 40 cap and Amy from 10 to 14, and
        // both also get Regeneration.
        assertEquals(40, tara.getHealth());
        assertEquals(14, amy.getHealth());
        assertTrue(tara.hasPotionEffect(REGENERATION) && amy.hasPotionEffect(REGENERATION));
        // Bob at 3 blocks and the zombie at 7 are weakened and slowed; the zombie at 12 is out of
        // reach and the ally is spared.
        for (LivingEntity foe : List.of(bob, near)) assertTrue(foe.hasPotionEffect(WEAKNESS) && foe.hasPotionEffect(SLOWNESS));
        assertFalse(amy.hasPotionEffect(WEAKNESS) || far.hasPotionEffect(WEAKNESS));
        assertFalse(server.swapHands(tara));
        assertTrue(chat(tara).contains("Guardian's Blessing on cooldown!"));
    }

    @Test
    void dominionBlocksSlowingEffects() throws IOException {
        start("tide:", "  duration: 2");
        dominion();
        for (PotionEffectType type : List.of(SLOWNESS, WEAKNESS, MINING_FATIGUE)) {
            // During dominion, Tara refuses Slowness, Weakness and Mining Fatigue, while Bob still
            // accepts them.
            assertFalse(tara.addPotionEffect(new PotionEffect(type, 100, 0)));
            assertTrue(bob.addPotionEffect(new PotionEffect(type, 100, 0)));
        }
        // Poison is not among the blocked effects.
        assertTrue(tara.addPotionEffect(new PotionEffect(POISON, 100, 0)));
        server.tick(10);
        // By 42 ticks after the press, the 2-second dominion has ended, so Slowness is accepted
        // again.
        assertTrue(tara.addPotionEffect(new PotionEffect(SLOWNESS, 100, 0)));
    }
}
