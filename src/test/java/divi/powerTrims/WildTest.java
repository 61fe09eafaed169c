/*
 * Tests the Wild trim's ultimate on a simulated server: how charge is gained, the leaf swirl
 * before the transformation, every way the form ends, the tether that pulls and drains enemies,
 * the three form abilities on keys 7, 8 and 9, and the ban on pearls, chorus fruit and teleports.
 * The ult and form helpers take the fixture to one of two stages, and most tests start from one of
 * them. Players and config come from ServerTest, which each test first sets up with enable.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WildTest extends ServerTest {
    /**
     * Alice always wears the Wild trim and casts; Bob is the enemy that ult places at a chosen x
     * and that becomes tethered.
     */
    Player alice, bob;

    /** Alice fills her charge on Bob, who then stands at x, and presses sneak + 1. */
    void ult(double x, String... config) throws IOException {
        enable(config);
        alice = wearer("Alice", TrimPattern.WILD);
        bob = server.join("Bob");
        fillCharge(alice, bob);
        // Bob is moved only after fillCharge, so his final distance from Alice is set by x alone:
        // 3.5 is in tether range, 6.5 gets pulled, 30 is out of reach.
        bob.teleport(at(x));
        assertFalse(press(alice, 1));
    }

    /** As ult, then the swirl's 21 ticks and the first tether runs. */
    void form(double x, String... config) throws IOException {
        ult(x, config);
        server.tick(25);
    }

    Location at(double x) {
        // At y 0 and z 0.5, at(3.5) is the middle of block x 3, z 0.
        return new Location(server.getWorld(), x, 0, 0.5);
    }

    /**
     * Leaves count the swirl, mangrove roots the tether, sculk the toxin orb.
     */
    long displays(Material block) {
        return server.getWorld().getEntities().stream()
                .filter(e -> e instanceof BlockDisplay d && d.getBlock().getMaterial() == block).count();
    }

    /** Non-air blocks from y 0 to 3 near the spawn. */
    int blocks() {
        int n = 0;
        // Scans x and z from -9 to 9 and y from 0 to 3, 19 × 4 × 19 = 1444 blocks, wide enough for
        // every cage used here.
        for (int x = -9; x < 10; x++)
            for (int y = 0; y < 4; y++)
                for (int z = -9; z < 10; z++) if (!server.getWorld().getType(x, y, z).isAir()) n++;
        return n;
    }

    static List<Double> maxHealthAndScale(Player p) {
        // Base values are 20 health and scale 1.0; the form gives 40 and 1.5.
        return List.of(p.getAttribute(Attribute.MAX_HEALTH).getValue(), p.getAttribute(Attribute.SCALE).getValue());
    }

    boolean said(Player p, String regex) {
        // String.matches needs the whole chat line to match, not just a part of it.
        return chat(p).stream().anyMatch(line -> line.matches(regex));
    }

    @Test
    void chargeFromHitsTakenAndDealt() throws IOException {
        enable();
        alice = wearer("Alice", TrimPattern.WILD);
        bob = server.join("Bob");
        // Three hits, one taken, one shot and one melee, bring the charge to 25%.
        server.attack(bob, alice, 0.1);
        server.shoot(alice, bob, 0.1);
        server.attack(alice, bob, 0.1);
        server.tick(10);
        assertEquals("Ult Charge: 25% (Shift+1)", bar(alice));
        assertTrue(press(alice, 1));
        fillCharge(alice, bob);
        assertEquals("Ult Ready (Shift+1)", bar(alice));
        // Without sneaking, a hotbar press is not the ultimate, so no swirl starts.
        alice.setSneaking(false);
        assertTrue(server.pressHotbar(alice, 0));
        assertEquals(0, displays(Material.JUNGLE_LEAVES));
    }

    @Test
    void disabledWildHasNoUltimate() throws IOException {
        // Config lines are YAML, with nesting given by indentation.
        enable("wild:", "  enabled: false");
        alice = wearer("Alice", TrimPattern.WILD);
        fillCharge(alice, server.join("Bob"));
        assertTrue(press(alice, 1));
        server.tick(25);
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
    }

    @Test
    void wildFormAfterLeafSwirl() throws IOException {
        ult(3.5);
        assertEquals(24, displays(Material.JUNGLE_LEAVES));
        server.tick(20);
        // Damage during the swirl does nothing, so health stays at 20; compare
        // armorRemovalDuringSwirlCancelsIt, where the same hit leaves 15.
        server.attack(bob, alice, 5);
        assertEquals(20, alice.getHealth());
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
        server.tick(1);
        assertEquals(0, displays(Material.JUNGLE_LEAVES));
        // On tick 21 the form sets max health to 40 and scale to 1.5, and health to 30.
        assertEquals(List.of(40.0, 1.5), maxHealthAndScale(alice));
        assertEquals(30, alice.getHealth());
        assertEquals(List.of("The jungle flows through you!"), chat(alice));
        server.tick(10);
        // The timer shows two digits and every ability is ready (✓).
        assertTrue(bar(alice).matches("Wild: \\d\\ds \\| A1:✓ \\| A2:✓ \\| A3:✓"), bar(alice));
    }

    @Test
    void formEndsAfterItsDurationWithoutChargeGained() throws Exception {
        form(3.5, "wild:", "  duration: 1");
        server.attack(bob, alice, 1);
        server.attack(alice, bob, 1);
        // The duration is in seconds of real time, so the test sleeps 1.1 s instead of ticking.
        Thread.sleep(1100);
        server.tick(20);
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
        assertEquals(20, alice.getHealth());
        assertTrue(chat(alice).contains("The jungle's power fades..."));
        assertEquals(0, displays(Material.MANGROVE_ROOTS));
        // Once the form has ended, Bob is no longer tethered and can throw a pearl again.
        assertTrue(server.throwPearl(bob, at(9)));
        server.tick(10);
        // The two hits traded during the form left the charge at 0%.
        assertEquals("Ult Charge: 0% (Shift+1)", bar(alice));
    }

    @Test
    void formEndsOnDeathWithoutMessage() throws IOException {
        form(3.5);
        server.attack(bob, alice, 100);
        assertTrue(alice.isDead());
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
        // Only the start message is in chat; a death ends the form without a fade message.
        assertEquals(List.of("The jungle flows through you!"), chat(alice));
    }

    @Test
    void formEndsOnQuit() throws IOException {
        form(3.5);
        server.quit(alice);
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
    }

    @Test
    void armorRemovalEndsForm() throws IOException {
        form(3.5);
        alice.getInventory().setHelmet(null);
        // The armor watcher polls once per tick, so two ticks are enough to see the missing
        // helmet.
        server.tick(2);
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
        assertTrue(chat(alice).contains("Wild form ended - armor removed!"));
    }

    @Test
    void armorRemovalDuringSwirlCancelsIt() throws IOException {
        ult(3.5);
        alice.getInventory().setHelmet(null);
        server.tick(2);
        server.attack(bob, alice, 5);
        server.tick(25);
        assertEquals(15, alice.getHealth());
        assertEquals(List.of(20.0, 1.0), maxHealthAndScale(alice));
        assertEquals(List.of("Transformation cancelled - armor removed!"), chat(alice));
    }

    @Test
    void tetherPullsDrainsAndLetsGo() throws IOException {
        form(6.5);
        // Bob, starting at 6.5, has already been pulled toward Alice by the first tether run.
        assertTrue(bob.getLocation().getX() < 6.4);
        alice.setFoodLevel(10);
        server.tick(20);
        // Over 20 ticks 2 food moves from Bob to Alice: Alice 10 → 12, Bob 20 → 18.
        assertEquals(List.of(12, 18), List.of(alice.getFoodLevel(), bob.getFoodLevel()));
        assertEquals(30, displays(Material.MANGROVE_ROOTS));
        server.attack(alice, bob, 100);
        // Bob's death drops the tether, respawning brings it back, and quitting drops it again.
        server.tick(4);
        assertEquals(0, displays(Material.MANGROVE_ROOTS));
        server.respawn(bob);
        server.tick(8);
        assertEquals(30, displays(Material.MANGROVE_ROOTS));
        server.quit(bob);
        server.tick(4);
        assertEquals(0, displays(Material.MANGROVE_ROOTS));
    }

    @Test
    void slamLaunchesThreeTimesThenWeakens() throws IOException {
        form(30);
        // At x 30 Bob is not tethered, so Slam is refused.
        assertFalse(press(alice, 7));
        assertTrue(chat(alice).contains("No tethered enemies!"));
        bob.teleport(at(3.5));
        // Four ticks give the tether time to catch Bob after he is moved into range.
        server.tick(4);
        press(alice, 7);
        assertTrue(chat(alice).contains("Slam!"));
        int launches = 0;
        for (int i = 0; i < 80; i++) {
            double before = bob.getVelocity().getY();
            server.tick(1);
            // A launch is a tick where Bob's upward speed goes from below 1 to above 1; over 80
            // ticks exactly three are counted.
            if (before < 1 && bob.getVelocity().getY() > 1) launches++;
        }
        assertEquals(3, launches);
        // Amplifier 1 means Weakness II.
        assertEquals(1, bob.getPotionEffect(PotionEffectType.WEAKNESS).getAmplifier());
        press(alice, 7);
        // Either remaining time is accepted, because the countdown may round to either value.
        assertTrue(said(alice, "Slam on cooldown! \\((9|10)s\\)"));
    }

    @Test
    void trapCagesAndHoldsUntilItEnds() throws IOException {
        form(3.5);
        assertFalse(press(alice, 8));
        assertTrue(chat(alice).contains("Trap! (-20 hunger)"));
        // Trap costs 20 hunger, taking Alice from 20 to 0.
        assertEquals(0, alice.getFoodLevel());
        assertEquals(32, blocks());
        // Bob steps 2 blocks along z, and within 2 ticks the cage has pulled him back to within
        // 0.5 of its centre.
        assertTrue(server.move(bob, at(3.5).add(0, 0, 2)));
        server.tick(2);
        assertTrue(bob.getLocation().distance(at(3.5)) < 0.5);
        // The cage is still whole after 392 ticks and gone by 402.
        server.tick(390);
        assertEquals(32, blocks());
        server.tick(10);
        assertEquals(0, blocks());
    }

    @Test
    void overlappingCagesRestoreTheWorld() throws IOException {
        form(3.5);
        server.join("Carol").teleport(at(5.5));
        server.tick(8);
        press(alice, 8);
        // Two cages two blocks apart give 48 blocks rather than 64, so 16 positions are shared;
        // all of them are cleared again.
        assertEquals(48, blocks());
        server.tick(210);
        assertEquals(0, blocks());
    }

    @ParameterizedTest
    @ValueSource(strings = {"caster quits", "target quits", "armor removed"})
    void trapCageRestored(String end) throws IOException {
        form(3.5);
        press(alice, 8);
        if (end.startsWith("armor")) alice.getInventory().setHelmet(null);
        else server.quit(end.startsWith("caster") ? alice : bob);
        server.tick(2);
        // Each of the three endings clears the cage within 2 ticks.
        assertEquals(0, blocks());
    }

    @Test
    void trapRefusedWithoutFoodOrNextToChest() throws IOException {
        form(3.5);
        alice.setFoodLevel(0);
        // With no food left, Trap is refused.
        assertFalse(press(alice, 8));
        server.getWorld().setType(4, 1, 1, Material.CHEST);
        alice.setFoodLevel(20);
        press(alice, 8);
        assertTrue(chat(alice).containsAll(List.of("Not enough hunger to use Trap!", "Cannot place trap cage here!")));
        // The chest next to Bob's block blocks the cage, so the only block left is the chest
        // itself.
        assertEquals(1, blocks());
    }

    @Test
    void toxinOrbWithersTetheredEnemy() throws IOException {
        form(3.5);
        assertFalse(press(alice, 9));
        assertEquals(1, displays(Material.SCULK));
        // The orb first travels as one sculk display, and Wither is applied only when it lands.
        assertNull(bob.getPotionEffect(PotionEffectType.WITHER));
        server.tick(10);
        assertEquals(0, displays(Material.SCULK));
        // Amplifier 2 means Wither III.
        assertEquals(2, bob.getPotionEffect(PotionEffectType.WITHER).getAmplifier());
        press(alice, 9);
        assertTrue(said(alice, "Toxin on cooldown! \\((14|15)s\\)"));
    }

    @Test
    void noPearlsOrChorusFruitInFormPendingOrTethered() throws IOException {
        ult(3.5);
        // The pearl ban already applies during the swirl, before the form starts.
        assertFalse(server.throwPearl(alice, at(9)));
        server.tick(25);
        assertFalse(server.eatChorusFruit(alice, at(9)));
        // Plain teleports with a pearl or chorus cause are also refused.
        assertFalse(alice.teleport(at(9), TeleportCause.ENDER_PEARL));
        assertFalse(server.throwPearl(bob, at(9)));
        assertFalse(server.eatChorusFruit(bob, at(9)));
        assertFalse(bob.teleport(at(9), TeleportCause.CHORUS_FRUIT));
        assertEquals(List.of("You cannot use ender pearls while in Wild form!", "The jungle flows through you!",
                "You cannot eat chorus fruit while in Wild form!", "You cannot teleport while in Wild form!"), chat(alice));
        assertEquals(List.of("You cannot use ender pearls while tethered!", "You cannot eat chorus fruit while tethered!",
                "You cannot teleport while tethered!"), chat(bob));
        // Carol is on Alice's team before she joins, so she is never tethered and can still pearl
        // and eat chorus fruit.
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("t");
        team.addEntry("Alice");
        team.addEntry("Carol");
        Player carol = server.join("Carol");
        server.tick(4);
        assertTrue(server.throwPearl(carol, at(9)));
        assertTrue(server.eatChorusFruit(carol, at(2)));
    }
}
