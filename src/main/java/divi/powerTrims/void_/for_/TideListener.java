/*
 * Runs the Tide trim for players whom TrimCheck.wearsFullSet accepts for the TIDE pattern. Damage
 * taken or dealt fills a per-player charge. A sneaking player at full charge who selects hotbar
 * slot 0 enters a timed dominion: they are transformed, their max health and scale are raised, and
 * buff, heal, aura and end tasks start. While in dominion, sneaking onto slot 6 or 7 casts
 * Maelstrom Vortex or Depth Charge, and swapping hands casts Guardian's Blessing, each behind a
 * wall-clock cooldown. Per-player data lives in the shared TideState, and endDominion, reached
 * from the end task, quit and death, tears it down.
 */
package divi.powerTrims.void_.for_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.PlayerAttributes;
import divi.powerTrims.case_.PluginConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Allies;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimCheck;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Listener for the Tide trim: charge, abilities, cooldowns and status text.
 */
public class TideListener implements Listener {

    private final JavaPlugin plugin;
    private final PluginConfig config;
    /**
     * Package-private because MaelstromVortexTask reads it directly to spare allied players.
     */
    final Allies allies;
    /**
     * Shared with the buff, heal and vortex tasks, which read it through this listener.
     */
    public final TideState state;
    private final NamespacedKey trimKey;
    private final TideEffects actions;

    /**
     * Creates its own TideState from config and hands that same instance to TideEffects, so both
     * see the same maps.
     */
    public TideListener(PowerTrimss plugin, PluginConfig config, Allies allies, NamespacedKey trimKey) {
        this.plugin = plugin;
        this.config = config;
        this.allies = allies;
        this.state = new TideState(config);
        this.trimKey = trimKey;
        this.actions = new TideEffects(plugin, state);
    }

    private boolean isTideUser(Player player) {
        if (plugin instanceof PowerTrimss trimss) {
            return TrimCheck.wearsFullSet(trimss, player, TrimPattern.TIDE, trimKey);
        }
        return TrimCheck.wearsFullSet(player, TrimPattern.TIDE, trimKey);
    }

    // Passive: Accumulate charge when taking or dealing damage
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // MONITOR with ignoreCancelled means this runs after other handlers and only for hits that
        // stayed uncancelled. A blocked hit, such as one onGuardianDamage cancels, gives no
        // charge.
        if (event.getEntity() instanceof Player defender && isTideUser(defender)) {
            addCharge(defender, state.chargeTaken);
        }

        // Determine attacking player (including projectile shooters)
        Player attacker = null;
        // Only direct player hits and projectiles shot by a player give the attacker charge; other
        // damagers leave attacker as null.
        if (event.getDamager() instanceof Player pAttacker) {
            attacker = pAttacker;
        } else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player shooter) {
            attacker = shooter;
        }
        // One hit can charge both sides when each is a Tide user: chargeTaken goes to the defender
        // and chargeDealt to the attacker.
        if (attacker != null && isTideUser(attacker)) {
            addCharge(attacker, state.chargeDealt);
        }
    }

    /**
     * Charge is capped at state.maxCharge, e.g. a cap of 100 with 95 stored plus 10 gives 100.
     * Nothing is gained while the player is in inDominion.
     */
    private void addCharge(Player player, double amount) {
        if (state.inDominion.contains(player.getUniqueId())) return; // Don't charge while active
        double current = state.charge.getOrDefault(player.getUniqueId(), 0.0);
        double newCharge = Math.min(state.maxCharge, current + amount);
        state.charge.put(player.getUniqueId(), newCharge);
    }

    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Non-sneaking slot changes return here, so ordinary hotbar scrolling never triggers
        // anything.
        if (!player.isSneaking()) return;

        int newSlot = event.getNewSlot();
        // This is read before the ultimate branch adds the player to inDominion. The press that
        // starts dominion therefore does not also reach the ability switch.
        boolean active = state.inDominion.contains(player.getUniqueId());

        // Ultimate: Leviathan's Dominion (Shift + 1)
        if (newSlot == 0 && !active) {
            // If the config, armor, charge or region check fails, the slot change goes through
            // unchanged. Only a region refusal sends a message.
            if (config.isEnabled("tide") && isTideUser(player)) {
                double charge = state.charge.getOrDefault(player.getUniqueId(), 0.0);
                if (charge >= state.maxCharge && !state.inDominion.contains(player.getUniqueId())) {
                    // The region check runs only while WorldGuard is enabled; without it, use is
                    // allowed everywhere.
                    if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard") || WorldGuardHook.canUseUltimates(player)) {
                        // Enter dominion: mark active, remember health and location, consume charge
                        UUID ultUuid = player.getUniqueId();
                        // transforming holds the player until the callback passed to
                        // actions.transform runs. inDominion is set at once, which blocks addCharge
                        // and a second activation in the meantime.
                        state.transforming.add(ultUuid);
                        state.inDominion.add(ultUuid);
                        // The health and location at activation are kept in healthAtActivation and
                        // locationAtActivation.
                        state.healthAtActivation.put(ultUuid, player.getHealth());
                        state.locationAtActivation.put(ultUuid, player.getLocation().clone());
                        // Removing the entry resets charge to 0 through getOrDefault, so the next
                        // ultimate needs a full refill.
                        state.charge.remove(ultUuid);
                        actions.transform(player, () -> {
                            // This callback runs whenever actions.transform invokes it, not at the
                            // key press.
                            state.transforming.remove(player.getUniqueId());
                            // Apply dominion max health and health
                            AttributeInstance attr = PlayerAttributes.maxHealth(player);
                            // Max health is raised before setHealth because Bukkit rejects a
                            // health value above the current maximum.
                            if (attr != null) attr.setBaseValue(state.maxHealth);
                            player.setHealth(state.maxHealth);
                            AttributeInstance scale = PlayerAttributes.scale(player);
                            if (scale != null) scale.setBaseValue(state.scale);
                            // The buff task runs at once and then every 20 ticks. The heal task
                            // waits one healPeriod before its first run and then repeats at that
                            // period.
                            BukkitTask buff = new DominionBuffTask(this, player.getUniqueId(), player).runTaskTimer(plugin, 0L, 20L);
                            state.buffTasks.put(player.getUniqueId(), buff);
                            BukkitTask heal = new GuardianHealTask(this, player.getUniqueId(), player).runTaskTimer(plugin, state.healPeriod, state.healPeriod);
                            state.healTasks.put(player.getUniqueId(), heal);
                            // This tick-rate task is cancelled with the guardians by
                            // actions.removeGuardians, not by state.clearDominion.
                            BukkitTask effectTask = new DominionAuraTask(this.actions, player.getUniqueId(), player)
                                    .runTaskTimer(this.actions.plugin, 0L, 1L);
                            state.auraTasks.put(player.getUniqueId(), effectTask);
                            Messages.sendTrimMessage(player, "Tide", ChatColor.DARK_AQUA, "** LEVIATHAN'S DOMINION **");
                        });
                        // Scheduled at the key press, not inside the callback, so the duration
                        // counts from activation. The state.durationSeconds value is in seconds, e.g. 30
                        // gives 600 ticks.
                        state.endTasks.put(player.getUniqueId(), new DominionEndTask(this, player)
                                .runTaskLater(plugin, state.durationSeconds * 20L));
                        // Cancelling keeps the held slot where it was, so activating does not
                        // switch the held item.
                        event.setCancelled(true);
                    } else {
                        Messages.sendError(player, "Cannot use ultimate in this region.");
                    }
                }
            }
        }

        // Outside dominion nothing below runs, including the press that just started dominion,
        // because active was read earlier. Slot 0 while active matches no case and is not
        // cancelled.
        if (!active) return;

        // Hotbar index 6 is the seventh slot and 7 the eighth. Other slots change normally while
        // active.
        switch (newSlot) {
            case 6 -> {
                // The slot change is cancelled even when the ability then turns out to be on
                // cooldown.
                event.setCancelled(true);
                UUID uuid = player.getUniqueId();
                if (isOnCooldown(this.state.vortexReadyAt, uuid)) {
                    Messages.sendError(player, "Maelstrom Vortex on cooldown!");
                    return;
                }
                // Cloned so the pull center stays at the cast point while the player moves.
                Location ctrLoc = player.getLocation().clone();
                new VortexEffectTask(this.actions, player.getLocation()).runTaskTimer(this.actions.plugin, 0L, 1L);
                // A 1-tick visual task and a 2-tick pull task start together, and only the pull
                // task is stored in vortexTasks.
                state.vortexTasks.put(uuid, new MaelstromVortexTask(this, player, uuid, ctrLoc).runTaskTimer(plugin, 0L, 2L));
                // The cooldown starts at cast, not when the vortex ends.
                setCooldown(this.state.vortexReadyAt, uuid, this.state.vortexCooldown);
                Messages.sendTrimMessage(player, "Tide", ChatColor.AQUA, "Maelstrom Vortex!");
            }
            case 7 -> {
                event.setCancelled(true);
                UUID uuid = player.getUniqueId();
                if (isOnCooldown(this.state.depthChargeReadyAt, uuid)) {
                    Messages.sendError(player, "Depth Charge on cooldown!");
                    return;
                }

                // Ray trace from the eye location to find an entity or block
                Location eyeLoc = player.getEyeLocation().clone();
                org.bukkit.util.Vector dir = eyeLoc.getDirection().normalize();
                // Traces a ray of radius 0.5 out to depthChargeRange. It can hit any living entity
                // except the caster and allied players.
                org.bukkit.util.RayTraceResult entityHit = player.getWorld().rayTraceEntities(
                        eyeLoc, dir, this.state.depthChargeRange, 0.5,
                        e -> e instanceof LivingEntity && !e.equals(player) &&
                                !(e instanceof Player target && allies.areAllies(player.getUniqueId(), target.getUniqueId()))
                );
                // FluidCollisionMode.ALWAYS makes fluid surfaces such as water stop the block ray.
                org.bukkit.util.RayTraceResult blockHit = player.getWorld().rayTraceBlocks(
                        eyeLoc, dir, this.state.depthChargeRange, org.bukkit.FluidCollisionMode.ALWAYS);

                LivingEntity entityTarget = null;
                if (entityHit != null && entityHit.getHitEntity() instanceof LivingEntity le) {
                    entityTarget = le;
                }

                // A missing hit counts as Double.MAX_VALUE, so the comparison below prefers
                // whichever hit exists.
                double entityDist = entityHit != null && entityHit.getHitPosition() != null
                        ? eyeLoc.toVector().distance(entityHit.getHitPosition())
                        : Double.MAX_VALUE;
                double blockDist = blockHit != null && blockHit.getHitPosition() != null
                        ? eyeLoc.toVector().distance(blockHit.getHitPosition())
                        : Double.MAX_VALUE;

                Location detonationLoc;
                // The entity point wins only when it is strictly nearer, and a tie goes to the
                // block. For example, an entity at 6 and a block at 10 detonate at the entity.
                if (entityDist < blockDist && entityHit != null && entityHit.getHitPosition() != null) {
                    detonationLoc = entityHit.getHitPosition().toLocation(player.getWorld());
                } else if (blockHit != null && blockHit.getHitPosition() != null) {
                    detonationLoc = blockHit.getHitPosition().toLocation(player.getWorld());
                } else {
                    // With no hit at all, the charge goes to full range along the view direction.
                    // For example, a range of 20 gives a point 20 blocks from the eyes.
                    detonationLoc = eyeLoc.clone().add(dir.multiply(this.state.depthChargeRange));
                    entityTarget = null;
                }

                // Effectively final copies so the detonation callback can capture them.
                LivingEntity finalEntity = entityTarget;
                Location finalLoc = detonationLoc.clone();
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 1.0f, 1.5f);
                this.actions.launchDepthCharge(eyeLoc, finalLoc, () -> {
                    Location center = finalLoc.clone();
                    // At detonation the blast follows a still-living target to its current
                    // position, centered at half its height, so a target that moved is still hit.
                    if (finalEntity != null && finalEntity.isValid() && !finalEntity.isDead()) {
                        center = finalEntity.getLocation().add(0, finalEntity.getHeight() * 0.5, 0);
                    }
                    final Location fCenter = center;
                    center.getWorld().getNearbyEntities(fCenter, state.depthChargeRadius, state.depthChargeRadius, state.depthChargeRadius).forEach(e -> {
                        if (e instanceof LivingEntity le && !le.equals(player)) {
                            if (le instanceof Player target && allies.areAllies(player.getUniqueId(), target.getUniqueId())) {
                                return;
                            }
                            le.damage(this.state.depthChargeDamage, player);
                            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, state.depthChargeSlowness, 1, false, false, true));
                            // The knockback points away from the blast center with length 0.8, and
                            // then its Y is set to 0.4 for a fixed upward toss.
                            Vector push = le.getLocation().toVector().subtract(fCenter.toVector()).normalize().multiply(0.8);
                            push.setY(0.4);
                            le.setVelocity(push);
                        }
                    });
                });
                // The cooldown starts at launch, before the charge detonates.
                setCooldown(this.state.depthChargeReadyAt, uuid, this.state.depthChargeCooldown);
                Messages.sendTrimMessage(player, "Tide", ChatColor.DARK_AQUA, "Depth Charge launched!");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Outside dominion the swap is left alone. Inside dominion it is always cancelled, whether
        // or not the blessing is on cooldown.
        if (!state.inDominion.contains(player.getUniqueId())) return;
        event.setCancelled(true);

        UUID uuid = player.getUniqueId();
        if (isOnCooldown(this.state.blessingReadyAt, uuid)) {
            Messages.sendError(player, "Guardian's Blessing on cooldown!");
            return;
        }

        this.actions.playBlessing(player);

        // Heal self
        AttributeInstance attr = PlayerAttributes.maxHealth(player);
        // The cap is the max-health value, modifiers included, falling back to the health scale
        // when the attribute is absent.
        double max = attr != null ? attr.getValue() : player.getHealthScale();
        // For example, health 36, blessingHeal 8 and a max of 40 give 40.
        player.setHealth(Math.min(player.getHealth() + state.blessingHeal, max));
        // The caster gets Regeneration at amplifier 1, and allies below get amplifier 0.
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, state.blessingRegeneration, 1, false, false, true));

        // Heal allies
        double allyHeal = state.blessingHeal * 0.5;

        // Allies get half the caster's heal; for example, blessingHeal 8 gives 4. Only players are
        // considered here, and an ally without a max-health attribute gets no heal, no
        // regeneration and no hearts.
        player.getWorld().getNearbyEntities(player.getLocation(), state.blessingRadius, state.blessingRadius, state.blessingRadius).forEach(e -> {
            if (e instanceof Player other && !e.equals(player)) {
                if (allies.areAllies(player.getUniqueId(), other.getUniqueId())) {
                    AttributeInstance a = PlayerAttributes.maxHealth(other);
                    if (a != null) {
                        other.setHealth(Math.min(other.getHealth() + allyHeal, a.getValue()));
                        other.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, state.blessingRegeneration, 0, false, false, true));
                        other.getWorld().spawnParticle(Particle.HEART, other.getLocation().add(0, 1.8, 0), 6, 0.5, 0.5, 0.5, 0);
                    }
                }
            }
        });

        // Curse enemies
        player.getWorld().getNearbyEntities(player.getLocation(), state.blessingRadius, state.blessingRadius, state.blessingRadius).forEach(e -> {
            // Any living entity in range other than the caster or an allied player is cursed, mobs
            // included. The Slowness length here is a fixed 40 ticks, unlike the configurable
            // Weakness.
            if (e instanceof LivingEntity le && !e.equals(player)) {
                if (le instanceof Player other && allies.areAllies(player.getUniqueId(), other.getUniqueId())) return;
                le.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, state.blessingWeakness, 0, false, false, true));
                le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, false, false, true));
                le.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION, le.getLocation().add(0, le.getHeight() * 0.6, 0), 8, 0.3, 0.3, 0.3, 0, new Particle.DustTransition(Color.TEAL, Color.AQUA, 1.3f));
            }
        });

        // The cooldown is set only after a cast that got past the cooldown check.
        setCooldown(this.state.blessingReadyAt, uuid, this.state.blessingCooldown);
        Messages.sendTrimMessage(player, "Tide", ChatColor.AQUA, "Guardian's Blessing!");
    }

    public void endDominion(Player player) {
        UUID uuid = player.getUniqueId();
        // Returns early for a player not in inDominion, so quit or death outside dominion does
        // nothing.
        if (!state.inDominion.contains(uuid)) return;

        this.actions.removeGuardians(uuid);

        state.clearDominion(uuid);

        // Reset attributes to defaults
        AttributeInstance attr = PlayerAttributes.maxHealth(player);
        // Fixed values are set here: 20 max health and a scale base of 1.0.
        if (attr != null) attr.setBaseValue(20.0);
        AttributeInstance scale = PlayerAttributes.scale(player);
        if (scale != null) scale.setBaseValue(1.0);

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_CONDUIT_DEACTIVATE, 1.0f, 0.5f);
        Messages.sendTrimMessage(player, "Tide", ChatColor.GRAY, "Leviathan's dominion faded.");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onGuardianDamage(EntityDamageByEntityEvent event) {
        // Cancels any damage dealt by a guardian carrying tideHealingGuardian metadata, whatever
        // it hits. Because onDamage ignores cancelled events, such a hit never adds charge.
        if (event.getDamager() instanceof Guardian g && g.hasMetadata("tideHealingGuardian")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTideUserPotion(EntityPotionEffectEvent event) {
        // Only the effect type decides; the event's action is not checked.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!state.inDominion.contains(player.getUniqueId())) return;

        PotionEffectType type = event.getModifiedType();
        if (type == null) return;

        if (type.equals(PotionEffectType.MINING_FATIGUE) ||
                type.equals(PotionEffectType.SLOWNESS) ||
                type.equals(PotionEffectType.WEAKNESS)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Ending on quit restores the base max health and scale while the player object is still
        // available.
        endDominion(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        endDominion(event.getEntity());
    }

    public String getStatus(Player player) {
        UUID uuid = player.getUniqueId();
        // While in dominion, the line shows the three ability cooldowns instead of charge: A1 is
        // the vortex, A2 the depth charge and A3 the blessing.
        if (state.inDominion.contains(uuid)) {
            long now = System.currentTimeMillis();
            return ChatColor.AQUA + "Leviathan: " + ChatColor.DARK_AQUA + "ACTIVE" +
                    ChatColor.DARK_GRAY + " | " + formatCooldown("A1", state.vortexReadyAt.get(uuid), now) +
                    ChatColor.DARK_GRAY + " | " + formatCooldown("A2", state.depthChargeReadyAt.get(uuid), now) +
                    ChatColor.DARK_GRAY + " | " + formatCooldown("A3", state.blessingReadyAt.get(uuid), now);
        }

        if (isTideUser(player)) {
            double charge = state.charge.getOrDefault(uuid, 0.0);
            if (charge >= state.maxCharge) {
                return ChatColor.AQUA + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
            }
            // Truncated toward zero; for example, a charge of 37.5 out of 100 shows 37%.
            int percent = (int) ((charge / state.maxCharge) * 100);
            return ChatColor.DARK_AQUA + "Tidal Charge: " + ChatColor.AQUA + percent + "%";
        }

        // Empty for a player with no Tide set and no active dominion.
        return "";
    }

    private static String formatCooldown(String label, Long until, long now) {
        // A missing entry means the ability has never been used, so it counts as ready.
        if (until == null || now >= until) {
            return ChatColor.GREEN + label + ": READY";
        }
        long remaining = until - now;
        // For example, 2340 ms left shows as 2.3s.
        return ChatColor.YELLOW + label + ": " + ChatColor.RED + String.format("%.1f", remaining / 1000.0) + "s";
    }

    // --- Helper for cooldown map
    private static boolean isOnCooldown(Map<UUID, Long> map, UUID uuid) {
        // Compares wall-clock milliseconds, so cooldowns run in real time rather than in game
        // ticks. A missing entry is not a cooldown.
        return map.containsKey(uuid) && map.get(uuid) > System.currentTimeMillis();
    }

    private static void setCooldown(Map<UUID, Long> map, UUID uuid, int ticks) {
        // Converts ticks at 50 ms each; for example, 200 ticks gives 10000 ms. The 50L literal
        // keeps the product in long arithmetic.
        map.put(uuid, System.currentTimeMillis() + ticks * 50L);
    }
}
