/*
 * Maintains an in-form owner's tethers on each run. Players tethered on the previous run carry
 * over, and non-allied players in range are added. Each tethered player gets its display chain
 * redrawn and is pulled toward the owner. Every fifth run, hunger moves from carried-over players
 * to the owner. Chains for players who dropped out are deleted. The Slam, Trap and Toxin abilities
 * and the pearl and chorus blocks in WildListener read the stored set.
 */
package divi.powerTrims.void_.int_;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every 4 ticks while the owner is in form. The tether set is rebuilt on every run and saved
 * to tethered.
 */
final class TetherAuraTask extends BukkitRunnable {
    private Player owner;
    private UUID ownerId;
    /**
     * Run counter. It times the hunger drain and particles and feeds the display spin.
     */
    private int tick;
    private WildListener listener;

    TetherAuraTask(WildListener listener, Player player, UUID uuid) {
        this.tick = 0;
        this.owner = player;
        this.ownerId = uuid;
        this.listener = listener;
    }

    public final void run() {
        if (!owner.isOnline() || !listener.data.inForm.contains(ownerId)) {
            cancel();
            return;
        }
        // The anchor sits one block above the owner's feet. Distances and the scan box are
        // measured from here.
        Location ownerLoc = owner.getLocation().add(0, 1, 0);
        double netRange = listener.data.tetherRange;
        Map<UUID, List<BlockDisplay>> ownerDisplays = listener.data.tetherDisplays.computeIfAbsent(ownerId, k -> new ConcurrentHashMap<>());
        // On the first run there is no entry, so this loop does nothing and only the range scan
        // fills the set.
        Set<LivingEntity> prevTethered = listener.data.tethered.getOrDefault(ownerId, new HashSet<>());
        Set<UUID> newTetheredIds = new HashSet<>();
        Set<LivingEntity> newTethered = new HashSet<>();
        // Carried-over players stay tethered at any distance, as long as they are online, alive
        // and in the owner's world. Non-player entries are dropped here.
        for (LivingEntity le : prevTethered) {
            if (!(le instanceof Player p)) continue;
            if (!p.isOnline() || p.isDead() || !p.getWorld().equals(owner.getWorld())) continue;
            newTetheredIds.add(p.getUniqueId());
            newTethered.add(p);
            double dist = p.getLocation().distance(ownerLoc);
            listener.updateTetherDisplays(owner, p, ownerDisplays, tick);
            listener.applyTetherPull(owner, p, dist);
            if (tick % 5 == 0) {
                int hunger = p.getFoodLevel();
                if (hunger > 0) {
                    // At this point size() counts the players kept so far, so only the first
                    // carried-over player is drained at double rate. With hungerDrain 2, the first
                    // player loses 4 and each later one loses 2.
                    int multiplier = (newTethered.size() == 1) ? 2 : 1;
                    int drain = (int) Math.ceil(listener.data.hungerDrain * multiplier);
                    // The victim's food floors at 0, but the owner gains the full drain even if
                    // the victim had less, capped at 20. A victim at 1 loses 1 while the owner
                    // gains 4.
                    p.setFoodLevel(Math.max(0, hunger - drain));
                    int ownerHunger = owner.getFoodLevel();
                    owner.setFoodLevel(Math.min(20, ownerHunger + drain));
                }
            }
        }
        // getNearbyEntities takes half-extents, so this scans a cube reaching netRange along each
        // axis, not a sphere. Players found here are new tethers only; no hunger is drained from
        // them this run.
        for (Entity e : owner.getWorld().getNearbyEntities(ownerLoc, netRange, netRange, netRange)) {
            if (e.equals(owner) || !(e instanceof Player p)) continue;
            if (p.isDead()) continue;
            UUID uuid = p.getUniqueId();
            // Pairs for which allies.areAllies returns true are never newly tethered.
            if (newTetheredIds.contains(uuid) || (listener.allies != null && listener.allies.areAllies(owner.getUniqueId(), p.getUniqueId()))) continue;
            newTetheredIds.add(uuid);
            newTethered.add(p);
            double dist = p.getLocation().distance(ownerLoc);
            listener.updateTetherDisplays(owner, p, ownerDisplays, tick);
            listener.applyTetherPull(owner, p, dist);
        }
        // Any chain keyed by a player absent from this run's set is deleted. This covers players
        // who left, died or changed worlds.
        Set<UUID> staleIds = new HashSet<>(ownerDisplays.keySet());
        staleIds.removeAll(newTetheredIds);
        for (UUID rem : staleIds) {
            WildListener.removeTetherDisplays(ownerDisplays, rem);
        }
        listener.data.tethered.put(ownerId, newTethered);
        // Every fifth run, which is every 20 ticks at the 4-tick period.
        if (tick % 5 == 0) {
            owner.getWorld().spawnParticle(Particle.COMPOSTER, ownerLoc, 3, 0.3, 0.5, 0.3, 0.02);
        }
        tick++;
    }
}
