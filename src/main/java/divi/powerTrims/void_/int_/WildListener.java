/*
 * Runs the Wild trim ability. Combat builds charge, and a full-set wearer with full charge starts
 * the ultimate by sneaking onto hotbar slot 0. While in form, sneaking onto slots 6, 7 and 8 fires
 * Slam, Trap and Toxin, each of which starts a task on the tethered targets. enterWildForm changes
 * max health and scale and starts the tether aura and duration tasks; exitWildForm and cleanupWild
 * undo them. Other handlers block pearls, chorus fruit and their teleports for in-form, pending or
 * tethered players, and cancel damage while pending.
 */
package divi.powerTrims.void_.int_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.PlayerAttributes;
import divi.powerTrims.case_.PluginConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Allies;
import divi.powerTrims.if_.MotionLocks;
import divi.powerTrims.if_.TrimCheck;
import divi.powerTrims.shaded.armorequipevent.ArmorEquipEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class WildListener implements Listener {
    /**
     * Package-visible so the task classes can pass it to MotionLocks.
     */
    final JavaPlugin plugin;
    /**
     * Shared mutable state. The task classes read and write its sets and maps directly.
     */
    public final WildState data;
    /**
     * Built with this listener passed in, so it can call back into it.
     */
    private final WildUltimate ultimate;
    private final NamespacedKey key;
    /**
     * May be null; TetherAuraTask checks for that before asking about allies.
     */
    final Allies allies;
    /**
     * Its "wild" toggle is checked before the ultimate can start.
     */
    private final PluginConfig features;

    public WildListener(PowerTrimss plugin, NamespacedKey key, WildState data,
            Allies allies, PluginConfig features) {
        this.plugin = plugin;
        this.data = data;
        this.ultimate = new WildUltimate(plugin, this, data, key);
        this.key = key;
        this.allies = allies;
        this.features = features;
    }

    /**
     * True when the player wears a full armor set with the Wild trim. It uses the PowerTrimss
     * overload when plugin is a PowerTrimss.
     */
    private boolean hasWildTrim(Player player) {
        return plugin instanceof PowerTrimss trimss ?
            TrimCheck.wearsFullSet(trimss, player, TrimPattern.WILD, key) :
            TrimCheck.wearsFullSet(player, TrimPattern.WILD, key);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // A player in form leaves through exitWildForm, which restores its max health and scale.
        // Either way cleanupWild runs, so cages tied to this player are restored even if the
        // player leaves mid-ability.
        if (data.inForm.contains(uuid)) exitWildForm(event.getPlayer(), false);
        else cleanupWild(uuid);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        if (data.inForm.contains(p.getUniqueId())) {
            exitWildForm(p, false);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(EntityDamageEvent event) {
        // HIGH priority so the cancel happens before MONITOR listeners. Players in pending take no
        // damage from any cause.
        if (!(event.getEntity() instanceof Player player)) return;
        if (data.pending.contains(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player victim) {
            if (hasWildTrim(victim)) {
                addUltCharge(victim, data.chargeTaken);
            }
        }
        Player attacker = null;
        if (event.getDamager() instanceof Player damager) {
            attacker = damager;
        } else if (event.getDamager() instanceof Projectile proj) {
            if (proj.getShooter() instanceof Player shooter) {
                attacker = shooter;
            }
        }
        if (attacker != null && hasWildTrim(attacker)) {
            addUltCharge(attacker, data.chargeDealt);
        }
    }

    /**
     * No charge is gained while in inForm or pending. The total is clamped to maxCharge, so with
     * current 95, amount 10 and max 100 the stored value becomes 100.
     */
    private void addUltCharge(Player player, double amount) {
        UUID uuid = player.getUniqueId();
        if (data.inForm.contains(uuid) || data.pending.contains(uuid)) return;
        double current = data.charge.getOrDefault(uuid, 0.0);
        double max = data.maxCharge;
        data.charge.put(uuid, Math.min(max, current + amount));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEnderPearlThrow(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof EnderPearl pearl)) return;
        if (!(pearl.getShooter() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        if (data.inForm.contains(uuid) || data.pending.contains(uuid)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use ender pearls while in Wild form!");
            return;
        }
        if (isTethered(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use ender pearls while tethered!");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        PlayerTeleportEvent.TeleportCause cause = event.getCause();
        if (cause != PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT &&
            cause != PlayerTeleportEvent.TeleportCause.ENDER_PEARL) return;
        if (data.inForm.contains(uuid) || data.pending.contains(uuid)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot teleport while in Wild form!");
            return;
        }
        if (isTethered(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot teleport while tethered!");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChorusFruitConsume(PlayerItemConsumeEvent event) {
        if (event.getItem().getType() != org.bukkit.Material.CHORUS_FRUIT) return;
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (data.inForm.contains(uuid) || data.pending.contains(uuid)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while in Wild form!");
            return;
        }
        if (isTethered(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while tethered!");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onArmorChange(ArmorEquipEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (data.pending.contains(uuid)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!hasWildTrim(player)) {
                    data.pending.remove(uuid);
                    player.sendMessage(ChatColor.RED + "Transformation cancelled - armor removed!");
                }
            }, 1L);
        }
        if (data.inForm.contains(uuid)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!hasWildTrim(player)) {
                    exitWildForm(player, true);
                    player.sendMessage(ChatColor.RED + "Wild form ended - armor removed!");
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onHotbarChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) return;
        int newSlot = event.getNewSlot();
        boolean isInForm = data.inForm.contains(player.getUniqueId());

        // Slot 0 is the first hotbar slot, which getWildStatus shows as Shift+1.
        if (newSlot == 0 && !isInForm && !data.pending.contains(player.getUniqueId()) &&
            features.isEnabled("wild") && hasWildTrim(player)) {
            double ultCharge = data.charge.getOrDefault(player.getUniqueId(), 0.0);
            // Charge must be at least maxCharge, the same cap addUltCharge clamps to.
            if (ultCharge >= data.maxCharge) {
                // The region check runs only when WorldGuard is installed. A denied region returns
                // without cancelling, so the slot still changes.
                if (org.bukkit.Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
                    if (!WorldGuardHook.canUseUltimates(player)) {
                        player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
                        return;
                    }
                }
                // Cancelled only when the ultimate actually starts.
                event.setCancelled(true);
                ultimate.start(player);
                return;
            }
        }
        if (isInForm) {
            switch (newSlot) {
                // Slam: check the cooldown, require a tethered target, then start one SlamTask per
                // living target, one run per tick.
                case 6: {
                    event.setCancelled(true);
                    UUID uuid = player.getUniqueId();
                    long now = System.currentTimeMillis();
                    Long lastSlam = data.slamUsedAt.get(uuid);
                    if (lastSlam != null && now - lastSlam < data.slamCooldown) {
                        // Remaining seconds are truncated. With slamCooldown 10000 and 2500 ms
                        // elapsed, 7500 / 1000 shows 7s.
                        long remaining = (data.slamCooldown - (now - lastSlam)) / 1000;
                        player.sendMessage(ChatColor.RED + "Slam on cooldown! (" + remaining + "s)");
                        return;
                    }
                    // The set comes from TetherAuraTask's latest run.
                    Set<LivingEntity> tethered = data.tethered.get(uuid);
                    if (tethered == null || tethered.isEmpty()) {
                        player.sendMessage(ChatColor.RED + "No tethered enemies!");
                        return;
                    }
                    // The cooldown is stamped before the loop, so it starts even if every target
                    // in the set turns out dead or invalid.
                    data.slamUsedAt.put(uuid, now);
                    final Location slamLoc = player.getLocation();
                    final org.bukkit.World slamWorld = player.getWorld();
                    slamWorld.playSound(slamLoc, org.bukkit.Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5f, 0.6f);
                    slamWorld.playSound(slamLoc, org.bukkit.Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.5f, 0.5f);
                    // A lone target gets double Weakness duration and one extra amplifier level.
                    // With two or more targets each gets the base values.
                    boolean isSingleTarget = (tethered.size() == 1);
                    final int durationMultiplier = isSingleTarget ? 2 : 1;
                    final int amplifierBonus = isSingleTarget ? 1 : 0;
                    for (LivingEntity target : tethered) {
                        if (target.isValid() && !target.isDead()) {
                            // slamTasks holds only the task started last for this caster. Tasks for
                            // earlier targets keep running on their own.
                            data.slamTasks.put(player.getUniqueId(), new SlamTask(this, target, player, durationMultiplier, amplifierBonus).runTaskTimer(plugin, 0L, 1L));
                        }
                    }
                    player.sendMessage(ChatColor.DARK_GREEN + "Slam!");
                    break;
                }
                // Trap: spends all current hunger. Cage time scales with the hunger spent, and
                // each living target gets its own cage and TrapCageTask.
                case 7: {
                    event.setCancelled(true);
                    UUID uuid = player.getUniqueId();
                    long now = System.currentTimeMillis();
                    Long lastTrap = data.trapUsedAt.get(uuid);
                    if (lastTrap != null && now - lastTrap < data.trapCooldown) {
                        long remaining = (data.trapCooldown - (now - lastTrap)) / 1000;
                        player.sendMessage(ChatColor.RED + "Trap on cooldown! (" + remaining + "s)");
                        return;
                    }
                    Set<LivingEntity> tethered = data.tethered.get(uuid);
                    if (tethered == null || tethered.isEmpty()) {
                        player.sendMessage(ChatColor.RED + "No tethered enemies!");
                        return;
                    }
                    int currentFood = player.getFoodLevel();
                    if (currentFood <= 0) {
                        player.sendMessage(ChatColor.RED + "Not enough hunger to use Trap!");
                        return;
                    }
                    data.trapUsedAt.put(uuid, now);
                    // currentFood was read first, so the cost shown and the cage time both use the
                    // value before the cast.
                    player.setFoodLevel(0);
                    player.setSaturation(0);
                    final Location trapLoc = player.getLocation();
                    final org.bukkit.World trapWorld = player.getWorld();
                    trapWorld.playSound(trapLoc, org.bukkit.Sound.BLOCK_GLASS_BREAK, 1.5f, 0.5f);
                    trapWorld.playSound(trapLoc, org.bukkit.Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
                    trapWorld.playSound(trapLoc, org.bukkit.Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 1.5f);
                    int baseDuration = currentFood * 10; // 10 ticks per hunger point
                    boolean isSingleTarget = (tethered.size() == 1);
                    // A single target doubles the time: 12 hunger gives 120 base ticks and 240 in
                    // total. With two targets, each cage lasts 120.
                    final int bonusDuration = isSingleTarget ? baseDuration : 0;
                    final int totalDuration = baseDuration + bonusDuration;
                    for (LivingEntity target : tethered) {
                        if (!target.isValid() || target.isDead()) continue;
                        // The cage is built around the target's exact position; buildCylinderCage
                        // floors only Y.
                        final Location center = target.getLocation().clone();
                        final HashMap<Location, Material> originalSavedBlocks = buildCylinderCage(center, target);
                        // A refused cage skips only this target; hunger and the cooldown are
                        // already spent.
                        if (originalSavedBlocks == null) {
                            player.sendMessage(ChatColor.RED + "Cannot place trap cage here!");
                            continue;
                        }
                        // Both effects last totalDuration ticks, with the ambient flag, particles
                        // and icon all off.
                        target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SLOWNESS, totalDuration, 255, false, false, false));
                        target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.JUMP_BOOST, totalDuration, 250, false, false, false));
                        // Only players get a motion lock. The handle is handed to the task, which
                        // closes it on exit; non-player cages carry null.
                        MotionLocks.Lock trapLock = target instanceof Player targetPlayer
                            ? MotionLocks.lock(plugin, targetPlayer, "wild_ult_ensnare", (totalDuration / 2) + 10, false)
                            : null;
                        // trapTasks keeps only the task for the last caged target.
                        data.trapTasks.put(player.getUniqueId(), new TrapCageTask(this, totalDuration, target, player, originalSavedBlocks, trapLock, trapWorld, center).runTaskTimer(plugin, 0L, 2L));
                        trapWorld.playSound(center, org.bukkit.Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.0f, 0.6f);
                    }
                    player.sendMessage(ChatColor.DARK_GREEN + "Trap! (-" + currentFood + " hunger)");
                    break;
                }
                case 8: {
                    event.setCancelled(true);
                    UUID uuid = player.getUniqueId();
                    long now = System.currentTimeMillis();
                    Long lastToxin = data.toxinUsedAt.get(uuid);
                    if (lastToxin != null && now - lastToxin < data.toxinCooldown) {
                        long remaining = (data.toxinCooldown - (now - lastToxin)) / 1000;
                        player.sendMessage(ChatColor.RED + "Toxin on cooldown! (" + remaining + "s)");
                        return;
                    }
                    Set<LivingEntity> tethered = data.tethered.get(uuid);
                    if (tethered == null || tethered.isEmpty()) {
                        player.sendMessage(ChatColor.RED + "No tethered enemies!");
                        return;
                    }
                    data.toxinUsedAt.put(uuid, now);
                    final Location toxinLoc = player.getLocation();
                    final org.bukkit.World toxinWorld = player.getWorld();
                    toxinWorld.playSound(toxinLoc, org.bukkit.Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 1.3f, 0.7f);
                    toxinWorld.playSound(toxinLoc, org.bukkit.Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8f, 1.5f);
                    boolean isSingleTarget = (tethered.size() == 1);
                    final int durationMultiplier = isSingleTarget ? 2 : 1;
                    final int amplifierBonus = isSingleTarget ? 1 : 0;
                    for (LivingEntity target : tethered) {
                        if (!target.isValid() || target.isDead()) continue;
                        // The orb aims at 60% of the target's height and starts 1.2 blocks above
                        // the caster's feet.
                        final Location targetLoc = target.getLocation().add(0, target.getHeight() * 0.6, 0);
                        final Location orbStart = player.getLocation().add(0, 1.2, 0);
                        // The spawn callback sets up the orb before it enters the world: an
                        // 0.8-block sculk cube, offset by -0.4 on each axis so it sits centered on
                        // its location.
                        BlockDisplay toxinOrb = toxinWorld.spawn(orbStart, BlockDisplay.class, orb -> {
                            orb.setBlock(Material.SCULK.createBlockData());
                            orb.setTransformation(new org.bukkit.util.Transformation(
                                new Vector3f(-0.4f, -0.4f, -0.4f),
                                new AxisAngle4f(0, 0, 0, 1),
                                new Vector3f(0.8f, 0.8f, 0.8f),
                                new AxisAngle4f(0, 0, 0, 1)));
                            // Glowing effect
                            orb.setGlowing(true);
                            orb.setGlowColorOverride(Color.fromRGB(50, 120, 50));
                        });
                        final Vector travelVec = targetLoc.toVector().subtract(orbStart.toVector());
                        final double totalDist = travelVec.length();
                        // normalize changes travelVec in place, which is why the length is read on
                        // the line before.
                        final Vector travelDir = travelVec.normalize();
                        // One step per 0.8 blocks, rounded up. 5 blocks gives ceil(6.25) = 7 drawn
                        // steps, and the Wither applies on the run after. An orb starting at the
                        // aim point gets 0 steps and goes straight to the exit branch.
                        final int totalSteps = (int) Math.ceil(totalDist / 0.8);
                        // As with the other abilities, toxinTasks keeps only the last task per
                        // caster; earlier orbs finish on their own.
                        data.toxinTasks.put(player.getUniqueId(), new ToxinTask(this, totalSteps, target, player, toxinOrb, durationMultiplier, amplifierBonus, toxinWorld, orbStart, travelDir, totalDist).runTaskTimer(plugin, 0L, 1L));
                    }
                    player.sendMessage(ChatColor.DARK_GREEN + "Toxin!");
                    break;
                }
            }
        }
    }

    // Saves the original blocks and builds a moss/fence cage around the target; null if the cage cannot be placed
    private HashMap<Location, Material> buildCylinderCage(Location center, LivingEntity target) {
        // Only one cage per target. A target already in savedCages gets null, so two casters can
        // never overwrite each other's saved blocks.
        UUID targetId = target.getUniqueId();
        if (data.savedCages.containsKey(targetId)) return null;
        HashMap<Location, Material> savedBlocks = new HashMap<>();
        // The eight cells around the target's column; the center column stays open for the target.
        int[][] ring = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
        List<Location> positions = new ArrayList<>();
        // Moss rings at the target's feet and three blocks above
        for (int[] offset : ring) {
            Location pos = center.clone().add(offset[0], 0, offset[1]);
            // Only Y is floored; X and Z keep the target's fractional position. savedType and the
            // restore work through getBlock for that reason, not by Location keys.
            pos.setY(pos.getBlockY());
            positions.add(pos);
        }
        for (int[] offset : ring) {
            Location pos = center.clone().add(offset[0], 3, offset[1]);
            pos.setY(pos.getBlockY());
            positions.add(pos);
        }
        // Fence bars in between
        int[][] bars = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int[] offset : bars) {
            for (int h = 1; h <= 2; h++) {
                Location pos = center.clone().add(offset[0], h, offset[1]);
                pos.setY(pos.getBlockY());
                positions.add(pos);
            }
        }
        // All 32 cells are checked before any block changes, so a refusal leaves the world
        // untouched.
        for (Location pos : positions) {
            Material type = pos.getBlock().getType();
            String name = type.name();
            // Name matching covers every variant, such as TRAPPED_CHEST, ENDER_CHEST,
            // BLAST_FURNACE and each colored SHULKER_BOX. Air always passes.
            if (!type.isAir() && (name.contains("CHEST")
                    || name.contains("SHULKER")
                    || name.contains("BARREL")
                    || name.contains("SPAWNER")
                    || name.contains("FURNACE")
                    || name.contains("HOPPER")
                    || name.contains("DISPENSER")
                    || name.contains("DROPPER")
                    || name.contains("BEACON")
                    || name.contains("CONDUIT")
                    || name.contains("LECTERN")
                    || name.contains("ENCHANTING")
                    || name.contains("ANVIL")
                    || name.contains("BREWING")
                    || type == Material.BEDROCK
                    || type == Material.END_PORTAL_FRAME
                    || type == Material.END_PORTAL
                    || type == Material.NETHER_PORTAL)) {
                return null;
            }
            // With WorldGuard enabled, a cell is refused only when the target may not use
            // ultimates and the location does not allow them either. A non-player target passes
            // null to canUseUltimates.
            if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                    && !WorldGuardHook.canUseUltimates(target instanceof Player targetPlayer ? targetPlayer : null)
                    && !WorldGuardHook.allowsUltimates(pos, null)) {
                return null;
            }
        }
        // idx walks positions in the order they were built. Reordering either the collecting loops
        // or these placing loops alone would put moss and fence in the wrong cells.
        int idx = 0;
        for (int i = 0; i < ring.length; i++) {
            Location pos = positions.get(idx++);
            savedBlocks.put(pos.clone(), savedType(pos));
            pos.getBlock().setType(Material.MOSS_BLOCK);
        }
        for (int i = 0; i < ring.length; i++) {
            Location pos = positions.get(idx++);
            savedBlocks.put(pos.clone(), savedType(pos));
            pos.getBlock().setType(Material.MOSS_BLOCK);
        }
        for (int i = 0; i < bars.length; i++) {
            for (int h = 1; h <= 2; h++) {
                Location pos = positions.get(idx++);
                savedBlocks.put(pos.clone(), savedType(pos));
                pos.getBlock().setType(Material.OAK_FENCE);
            }
        }
        // This entry is what makes the check at the top refuse a second cage, until TrapCageTask
        // or cleanupWild removes it.
        data.savedCages.put(targetId, savedBlocks);
        return savedBlocks;
    }

    // A block that another cage already holds keeps the type that cage saved, so overlapping
    // cages put back the world's own block and not each other's moss or fence.
    private Material savedType(Location pos) {
        for (Map<Location, Material> cage : data.savedCages.values()) {
            for (Map.Entry<Location, Material> saved : cage.entrySet()) {
                if (saved.getKey().getBlock().equals(pos.getBlock())) return saved.getValue();
            }
        }
        return pos.getBlock().getType();
    }

    /**
     * Base values are saved before being overwritten, so exitWildForm can put them back.
     */
    public final void enterWildForm(Player player) {
        if (!player.isOnline()) return;
        UUID uuid = player.getUniqueId();
        Location loc = player.getLocation();
        org.bukkit.World world = loc.getWorld();
        // Either attribute may be null. A missing one is neither saved nor changed, so
        // exitWildForm finds no original and leaves it alone.
        org.bukkit.attribute.AttributeInstance healthAttr = PlayerAttributes.maxHealth(player);
        org.bukkit.attribute.AttributeInstance scaleAttr = PlayerAttributes.scale(player);
        if (healthAttr != null) {
            // Only the base value is saved and replaced; modifiers from other sources stay.
            data.originalMaxHealth.put(uuid, healthAttr.getBaseValue());
            healthAttr.setBaseValue(data.maxHealth);
        }
        if (scaleAttr != null) {
            data.originalScale.put(uuid, scaleAttr.getBaseValue());
            scaleAttr.setBaseValue(data.formScale);
        }
        // Heals 10, capped at maxHealth. With health 15 and maxHealth at 40, the result is 25.
        player.setHealth(Math.min(player.getHealth() + 10.0, data.maxHealth));
        world.playSound(loc, org.bukkit.Sound.ENTITY_RAVAGER_ROAR, 2.0f, 1.2f);
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0, 1, 0), 30, 1, 1, 1, 0.1);
        player.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "The jungle flows through you!");
        // Added to inForm before the tasks start, because TetherAuraTask cancels itself on any
        // run where the UUID is missing.
        data.inForm.add(uuid);
        BukkitTask tetherTask = new TetherAuraTask(this, player, uuid)
            .runTaskTimer(plugin, 0L, 4L);
        data.tetherTasks.put(uuid, tetherTask);
        // Lasts durationSeconds seconds. WildDurationTask checks once per second, so the form can run
        // up to about a second past endTime.
        long endTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(data.durationSeconds);
        data.endTimes.put(uuid, endTime);
        BukkitTask wildEndTask = new WildDurationTask(this, player, uuid)
            .runTaskTimer(plugin, 0L, 20L);
        data.durationTasks.put(uuid, wildEndTask);
    }

    /**
     * Both originals are fetched before cleanupWild runs, so the restore below does not depend on
     * what clearForm keeps.
     */
    public final void exitWildForm(Player player, boolean showMsg) {
        UUID uuid = player.getUniqueId();
        Double originalHealth = data.originalMaxHealth.get(uuid);
        Double originalScale = data.originalScale.get(uuid);
        cleanupWild(uuid);
        if (showMsg) {
            player.sendMessage(ChatColor.GRAY + "The jungle's power fades...");
        }
        org.bukkit.attribute.AttributeInstance healthAttr = PlayerAttributes.maxHealth(player);
        org.bukkit.attribute.AttributeInstance scaleAttr = PlayerAttributes.scale(player);
        if (healthAttr != null && originalHealth != null) {
            healthAttr.setBaseValue(originalHealth);
        }
        if (scaleAttr != null && originalScale != null) {
            scaleAttr.setBaseValue(originalScale);
        }
        // Once max health drops back, current health is clamped to the restored maximum. 35 health
        // with a restored maximum of 20 becomes 20.
        double maxHealth = PlayerAttributes.currentMaxHealth(player);
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
        Location loc = player.getLocation();
        loc.getWorld().playSound(loc, org.bukkit.Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0f, 0.8f);
        loc.getWorld().spawnParticle(Particle.COMPOSTER, loc.clone().add(0, 1, 0), 30, 1, 1, 1, 0.1);
    }

    /**
     * Shows time left and the three cooldowns while in form, or charge progress while wearing the
     * Wild set, and an empty string otherwise.
     */
    public String getWildStatus(Player p) {
        UUID uuid = p.getUniqueId();
        boolean isActive = data.inForm.contains(uuid);
        if (isActive) {
            long now = System.currentTimeMillis();
            long endTime = data.endTimes.getOrDefault(uuid, 0L);
            long remaining = endTime - now;
            // Whole seconds are truncated and then 1 is added. 4200 ms shows 5s, and exactly 4000
            // ms also shows 5s.
            String timeLeft = remaining > 0 ? (remaining / 1000 + 1) + "s" : "Ended";
            String wildTime = ChatColor.DARK_GREEN + "Wild: " + ChatColor.GREEN + timeLeft;
            // A1, A2 and A3 are the slot 6, 7 and 8 abilities: Slam, Trap and Toxin.
            String slamCD = cooldownText("A1", data.slamCooldown, data.slamUsedAt.get(uuid), now);
            String trapCD = cooldownText("A2", data.trapCooldown, data.trapUsedAt.get(uuid), now);
            String toxinCD = cooldownText("A3", data.toxinCooldown, data.toxinUsedAt.get(uuid), now);
            return wildTime + ChatColor.DARK_GRAY + " | " + slamCD + ChatColor.DARK_GRAY + " | " +
                   trapCD + ChatColor.DARK_GRAY + " | " + toxinCD;
        } else if (hasWildTrim(p)) {
            double ult = data.charge.getOrDefault(uuid, 0.0);
            double max = data.maxCharge;
            if (ult >= max) {
                return ChatColor.GREEN + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
            }
            // Truncated percentage: 57.9 of 100 shows 57%.
            int percent = (int) ((ult / max) * 100);
            return ChatColor.DARK_GREEN + "Ult Charge: " + ChatColor.GREEN + percent + "%" + ChatColor.GRAY + " (Shift+1)";
        }
        return "";
    }

    /**
     * A check mark shows when the ability was never used or its cooldown has expired. Otherwise
     * the remaining seconds show with one decimal, so 2340 ms left shows 2.3.
     */
    private static String cooldownText(String label, long cooldown, Long lastUse, long now) {
        if (lastUse == null) return ChatColor.GREEN + label + ":✓";
        long cd = lastUse + cooldown - now;
        if (cd <= 0) return ChatColor.GREEN + label + ":✓";
        return ChatColor.YELLOW + label + ":" + ChatColor.RED + String.format("%.1f", cd / 1000.0);
    }

    /**
     * Draws one target's tether as chains of block displays, reusing the list stored under the
     * target's UUID in the caster's map. The list is grown or trimmed to ten segments per line.
     * Each segment sits along its line with a sine sag and a spin that advances each run, and six
     * spiral particles mark each line.
     */
    void updateTetherDisplays(Player caster, Player target, Map<UUID, List<BlockDisplay>> tetherDisplays, int tick) {
        UUID targetId = target.getUniqueId();
        Map<UUID, ?> casterTethers = data.tetherDisplays.get(caster.getUniqueId());
        // Counts targets that already hold chains in the caster's map. On a target's very first
        // draw with no other chains the count is 0, so that draw uses one line and the next run
        // switches to three.
        int tetherCount = casterTethers != null ? casterTethers.size() : 1;
        List<double[]> lines = new ArrayList<>();
        if (tetherCount == 1) {
            // Each entry holds the start offset from the caster's feet, then the end offset from
            // the target's feet. A sole tether gets a center line plus two side lines to the
            // target's lower body.
            lines.add(new double[]{0, 1.0, 0, 0, target.getHeight() * 0.6, 0});
            lines.add(new double[]{-0.35, 1.3, 0, 0.25, target.getHeight() * 0.3, 0});
            lines.add(new double[]{0.35, 1.3, 0, -0.25, target.getHeight() * 0.3, 0});
        } else {
            lines.add(new double[]{0, 1.0, 0, 0, target.getHeight() / 2, 0});
        }
        // 30 segments for three lines, or 10 for one.
        int segsPerLine = 10;
        int totalNeeded = lines.size() * segsPerLine;
        List<BlockDisplay> targetDisplays = tetherDisplays.get(targetId);
        // A missing or empty list is filled to exactly the needed count. The loop after it tops up
        // a shorter list, for example 10 growing to 30 when the caster drops to one tether.
        if (targetDisplays == null || targetDisplays.isEmpty()) {
            targetDisplays = new ArrayList<>();
            Location loc = caster.getLocation();
            for (int i = 0; i < totalNeeded; i++) {
                BlockDisplay segment = caster.getWorld().spawn(loc, BlockDisplay.class, spawnSeg -> {
                    spawnSeg.setBlock(Material.MANGROVE_ROOTS.createBlockData());
                });
                targetDisplays.add(segment);
            }
            tetherDisplays.put(targetId, targetDisplays);
        }
        Location casterLoc = caster.getLocation();
        while (targetDisplays.size() < totalNeeded) {
            BlockDisplay segment = caster.getWorld().spawn(casterLoc, BlockDisplay.class, spawnSeg -> {
                spawnSeg.setBlock(Material.MANGROVE_ROOTS.createBlockData());
            });
            targetDisplays.add(segment);
        }
        // Excess segments come off the end and are removed from the world, for example 30 trimmed
        // to 10 when a second target appears.
        while (targetDisplays.size() > totalNeeded && !targetDisplays.isEmpty()) {
            BlockDisplay excess = targetDisplays.remove(targetDisplays.size() - 1);
            if (excess.isValid()) excess.remove();
        }
        int idx = 0;
        for (int lineIdx = 0; lineIdx < lines.size(); lineIdx++) {
            double[] line = lines.get(lineIdx);
            Location start = caster.getLocation().clone().add(line[0], line[1], line[2]);
            Location end = target.getLocation().clone().add(line[3], line[4], line[5]);
            Vector direction = end.toVector().subtract(start.toVector());
            double distance = direction.length();
            // A line under 0.5 blocks draws neither segments nor particles. idx does not advance,
            // so the next line takes over those segments.
            if (distance < 0.5) continue;
            direction.normalize();
            for (int seg = 0; seg < segsPerLine && idx < targetDisplays.size(); seg++, idx++) {
                // t runs from 1/11 to 10/11, so no segment sits exactly on either end point.
                double t = (seg + 1.0) / (segsPerLine + 1);
                Location segPos = start.clone().add(direction.clone().multiply(t * distance));
                // The sag peaks at mid-line at 0.4 × distance / tetherRange. At a distance equal to
                // tetherRange that is 0.4 blocks.
                double sagFactor = Math.sin(t * Math.PI) * 0.4;
                segPos.add(0, -sagFactor * (distance / data.tetherRange), 0);
                BlockDisplay yarnSeg = targetDisplays.get(idx);
                if (yarnSeg.isValid()) {
                    yarnSeg.teleport(segPos);
                    // Each segment is 8% of the line length, capped at 0.5 blocks; the cap is
                    // reached at 6.25 blocks.
                    float length = (float) Math.min(distance * 0.08f, 0.5);
                    // The spin advances 15 degrees per run and is offset by 30 degrees per
                    // segment.
                    float baseRot = (float) Math.toRadians((tick * 15 + seg * 30) % 360);
                    float thickness = 0.25f;
                    // Scales the block into a rod 0.25 thick and length long along local Z, rolled
                    // by baseRot about Z.
                    yarnSeg.setTransformation(new org.bukkit.util.Transformation(
                        new Vector3f(-thickness/2f, -thickness/2f, -length/2f),
                        new AxisAngle4f(baseRot, 0f, 0f, 1f),
                        new Vector3f(thickness, thickness, length),
                        new AxisAngle4f(0f, 0f, 0f, 1f)
                    ));
                }
            }
            org.bukkit.World world = caster.getWorld();
            Vector perpX, perpZ;
            // The helper axis is chosen so it is not nearly parallel to the line, keeping the
            // cross product non-zero. perpX, perpZ and direction then form the frame for the
            // particle spiral.
            if (Math.abs(direction.getY()) < 0.9) {
                perpX = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
            } else {
                perpX = direction.clone().crossProduct(new Vector(1, 0, 0)).normalize();
            }
            perpZ = direction.clone().crossProduct(perpX).normalize();
            // Six particle points spread over the first 5/6 of the line, alternating the two
            // particle types, with the spiral turning 0.3 radians per run.
            for (int fibStrand = 0; fibStrand < 6; fibStrand++) {
                double fibT = fibStrand / 6.0;
                double fibAngle = fibT * distance * 2 + tick * 0.3;
                double spiralRadius = 0.35;
                double offX = Math.cos(fibAngle) * spiralRadius;
                double offZ = Math.sin(fibAngle) * spiralRadius;
                Location fibPos = start.clone().add(direction.clone().multiply(fibT * distance));
                fibPos.add(perpX.clone().multiply(offX));
                fibPos.add(perpZ.clone().multiply(offZ));
                if (fibStrand % 2 == 0) {
                    world.spawnParticle(Particle.SPORE_BLOSSOM_AIR, fibPos, 1, 0.05, 0.05, 0.05, 0);
                } else {
                    world.spawnParticle(Particle.HAPPY_VILLAGER, fibPos, 1, 0.05, 0.05, 0.05, 0);
                }
            }
        }
    }

    /**
     * Pulls the target toward the caster when it is over 4 blocks away. Up to 7 blocks the
     * strength is 0.15 × (distance − 4)^1.5, about 0.42 at 6 blocks and 0.78 at 7; beyond that it
     * is fixed at 0.8.
     */
    void applyTetherPull(Player caster, Player target, double distance) {
        if (distance <= 4.0) return;
        double pullStrength;
        if (distance <= 7.0) {
            double excess = distance - 4.0;
            pullStrength = Math.pow(excess, 1.5) * 0.15;
        } else {
            pullStrength = 0.8;
        }
        pullStrength = Math.min(pullStrength, 0.8);
        Location casterLoc = caster.getLocation();
        Location targetLoc = target.getLocation();
        Vector pullVector = casterLoc.toVector().subtract(targetLoc.toVector());
        pullVector.normalize().multiply(pullStrength);
        // On the ground the pull gets at least 0.15 upward and 1.5 times the horizontal strength.
        // A level 0.8 pull becomes 1.2 horizontal with 0.15 up.
        if (target.isOnGround()) {
            pullVector.setY(Math.max(pullVector.getY(), 0.15));
            pullVector.setX(pullVector.getX() * 1.5);
            pullVector.setZ(pullVector.getZ() * 1.5);
        }
        target.setSprinting(false);
        Vector currentVel = target.getVelocity();
        Vector newVel = currentVel.add(pullVector);
        // The pull is added to the current velocity, and only the upward side is capped at 0.5;
        // downward speed is left as it is.
        newVel.setY(Math.min(newVel.getY(), 0.5));
        MotionLocks.push(plugin, target, newVel, "wild_ult_tether", 16);
    }

    /**
     * Deletes one target's chain from the given caster map and removes its display entities that
     * are still valid. A missing entry does nothing.
     */
    static void removeTetherDisplays(Map<UUID, List<BlockDisplay>> map, UUID uuid) {
        List<BlockDisplay> displays = map.remove(uuid);
        if (displays == null) return;
        for (BlockDisplay d : displays) {
            if (d.isValid()) d.remove();
        }
    }

    /**
     * Drops the caster's whole display map and removes every segment in it.
     */
    private void clearDisplays(UUID uuid) {
        Map<UUID, List<BlockDisplay>> displays = data.tetherDisplays.remove(uuid);
        if (displays == null) return;
        for (List<BlockDisplay> list : displays.values()) {
            for (BlockDisplay d : list) {
                if (d.isValid()) d.remove();
            }
        }
    }

    /**
     * Twenty dirt particle points, 18 degrees apart on a 1.5-block ring at the landing spot, plus
     * one explosion particle and two sounds.
     */
    static void slamImpact(LivingEntity target) {
        final org.bukkit.World world = target.getWorld();
        Location loc = target.getLocation();
        int points = 20;
        double radius = 1.5;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location particleLoc = loc.clone().add(x, 0.1, z);
            world.spawnParticle(Particle.BLOCK, particleLoc, 3, 0.1, 0.05, 0.1, 0,
                org.bukkit.Material.DIRT.createBlockData());
        }
        world.spawnParticle(Particle.EXPLOSION, loc.clone().add(0, 0.5, 0), 1);
        world.playSound(loc, org.bukkit.Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
        world.playSound(loc, org.bukkit.Sound.BLOCK_ANVIL_LAND, 1.0f, 0.5f);
    }

    /**
     * The target location is captured once, so the indicator aims where the target stood when the
     * slam cycle began. SlamIndicatorTask animates the rod every 2 ticks and removes it.
     */
    void spawnSlamIndicator(Player caster, LivingEntity target) {
        final org.bukkit.World world = caster.getWorld();
        Location casterLoc = caster.getLocation();
        final Location targetLoc = target.getLocation();
        BlockDisplay indicator = world.spawn(
            casterLoc.clone().add(0, 1.5, 0),
            BlockDisplay.class, ind -> {
                ind.setBlock(Material.MANGROVE_ROOTS.createBlockData());
                ind.setTransformation(new org.bukkit.util.Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 1),
                    new Vector3f(0.3f, 0.3f, 2.0f),
                    new AxisAngle4f(0, 0, 0, 1)));
                ind.setInterpolationDuration(4);
            });
        new SlamIndicatorTask(indicator, targetLoc, casterLoc, world).runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Scans every caster's tether set, so a player tethered by anyone counts.
     */
    private boolean isTethered(Player player) {
        for (Set<LivingEntity> tethered : data.tethered.values()) {
            if (tethered.contains(player)) return true;
        }
        return false;
    }

    /**
     * Restores the cages of every player this caster had tethered and any cage around the caster
     * itself, and releases motion locks on tethered players still valid. Only then are the form
     * state and tether displays cleared. The tethered set is read before clearForm runs.
     */
    public final void cleanupWild(UUID uuid) {
        Set<LivingEntity> tethered = data.tethered.get(uuid);
        if (tethered != null) {
            for (LivingEntity target : tethered) {
                Map<Location, Material> cage = data.savedCages.remove(target.getUniqueId());
                if (cage != null) {
                    for (Map.Entry<Location, Material> entry : cage.entrySet()) {
                        entry.getKey().getBlock().setType(entry.getValue());
                    }
                }
                // Clear ability locks for players
                if (target instanceof Player targetPlayer && target.isValid()) {
                    MotionLocks.releaseAll(targetPlayer, "wild_ult_cleanup");
                }
            }
        }
        Map<Location, Material> ownCage = data.savedCages.remove(uuid);
        if (ownCage != null) {
            for (Map.Entry<Location, Material> entry : ownCage.entrySet()) {
                entry.getKey().getBlock().setType(entry.getValue());
            }
        }
        data.clearForm(uuid);
        clearDisplays(uuid);
    }

}
