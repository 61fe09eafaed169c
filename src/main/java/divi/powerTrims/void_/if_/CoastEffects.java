package divi.powerTrims.void_.if_;

import divi.powerTrims.PowerTrimss;

import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Coast visuals: the transformation, the trident strike and the beam.
 */
final class CoastEffects {
    // Ticks the trident takes to fall after its 8-tick hold.
    private static final int FALL_TICKS = 20;

    final PowerTrimss plugin;
    private final CoastState state;
    // Extra spin of the falling trident, radians per tick.
    final float spinSpeed = 0.4f;

    CoastEffects(PowerTrimss plugin, CoastState state) {
        this.plugin = plugin;
        this.state = state;
    }

    /** Bubble column around the player, then the callback if the form still holds. */
    void transform(Player player, Runnable callback) {
        new BubbleColumnTask(this, 20, () -> {
            if (state.inForm.contains(player.getUniqueId())) callback.run();
        }, player.getLocation(), 1.5, player).runTaskTimer(plugin, 0L, 1L);
    }

    /** Length of the strike cinematic in ticks: the hold plus the fall. */
    int strikeTicks() {
        return 8 + FALL_TICKS;
    }

    /** A giant trident held 30 blocks above the target, then dropped onto it. */
    void tridentStrike(Location target, Consumer<Location> onSample, Runnable onDone) {
        World world = target.getWorld();
        Location start = target.clone().add(0, 30, 0);
        ItemDisplay display = world.spawn(start, ItemDisplay.class, d -> {
            d.setItemStack(new ItemStack(Material.TRIDENT));
            d.setTransformation(new Transformation(new Vector3f(), currentRotation(), new Vector3f(28f), new Quaternionf()));
        });
        new RiseAndLandTask(this, display, onSample, start, world, FALL_TICKS, target, target, onDone)
                .runTaskTimer(plugin, 0L, 1L);
    }

    /** The point frozen players look at for a display position. */
    Location sampleAt(Location loc) {
        return loc.clone();
    }

    /** Turns the item's diagonal sprite so the tip points down. */
    Quaternionf currentRotation() {
        return new Quaternionf().rotateZ((float) (-0.75 * Math.PI));
    }

    /** Landing splash. */
    void ripple(Location loc) {
        World world = loc.getWorld();
        world.spawnParticle(Particle.SPLASH, loc, 200, 3, 0.5, 3, 0.5);
        world.spawnParticle(Particle.EXPLOSION, loc, 3, 1, 0.5, 1, 0);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.6f);
        world.playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 2f, 0.8f);
    }

    /** Draws the beam from origin to target; thicker with power. */
    static void drawBeam(Location from, Location to, double power) {
        Vector path = to.toVector().subtract(from.toVector());
        int points = (int) (path.length() * 4);
        Particle.DustTransition dust = new Particle.DustTransition(Color.AQUA, Color.fromRGB(0, 50, 80), (float) (0.5 + power));
        for (int i = 0; i < points; i++) {
            Location point = from.clone().add(path.clone().multiply((double) i / points));
            from.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0, 0, 0, 0, dust);
            if (i % 8 == 0) from.getWorld().spawnParticle(Particle.BUBBLE_POP, point, 1, 0.1, 0.1, 0.1, 0.02);
        }
    }

    /** Beam impact at a point. */
    static void beamImpact(Location loc, double power) {
        loc.getWorld().spawnParticle(Particle.SPLASH, loc, 5 + (int) (power * 15), 0.3, 0.3, 0.3, 0.1);
        loc.getWorld().spawnParticle(Particle.END_ROD, loc, 2, 0.2, 0.2, 0.2, 0.05);
    }
}
