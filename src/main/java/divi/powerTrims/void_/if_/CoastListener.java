/*
 * Drives the Coast trim. Hits taken and dealt by a full-set wearer fill Tidal Charge, and with
 * full charge, sneaking while selecting hotbar slot 0 enters the Deity form. In form, hotbar slots
 * 6, 7 and 8 cast a trident strike, a channeled beam and a dash, and the swap-hands key also
 * dashes. Each ability is gated by a wall-clock cooldown map in state. Per-player data lives in
 * the shared CoastState, which AuraTask, ChannelTask, FormEndTask and FreezeTask reach through
 * this listener. The trident strike starts a cinematic that freezes every online player until
 * resetCinematic runs, and the HIGHEST-priority handlers cancel their actions meanwhile.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.PlayerAttributes;
import divi.powerTrims.case_.PluginConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Allies;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.MotionLocks;
import divi.powerTrims.if_.TrimCheck;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CoastListener implements Listener {
    private final JavaPlugin plugin;
    private final PluginConfig config;
    /**
     * Used for the ally check in every targeting path: the strike, the beam and the dash.
     */
    final Allies targetChecker;

    /**
     * This is shared with the task classes, which read and change it through listener.state.
     */
    public final CoastState state;
    private final NamespacedKey key;
    final CoastEffects effects;

    // Pauses normal gameplay for the players who are inside the Trident Coast cinematic.
    final Set<UUID> cinematicPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds the current FreezeTask. The strike callback compares it by identity to tell whether
     * its own cinematic is still running.
     */
    private BukkitTask cinematicTask;
    /**
     * This is the point frozen players are turned toward. Null means no cinematic is active, and
     * FreezeTask stops when it sees null.
     */
    Location cinematicCenter;

    public CoastListener(PowerTrimss pth, PluginConfig cfg,
            Allies tc, NamespacedKey keys) {
        plugin = pth;
        config = cfg;
        targetChecker = tc;
        // Both the state and the effects are built here, and effects is given this same state
        // instance.
        state = new CoastState(cfg);
        key = keys;
        effects = new CoastEffects(pth, state);
    }

    // Uses the plugin-aware check when the plugin is a PowerTrimss instance.
    private boolean hasCoast(Player player) {
        if (plugin instanceof PowerTrimss trimss) return TrimCheck.wearsFullSet(trimss, player, TrimPattern.COAST, key);
        else return TrimCheck.wearsFullSet(player, TrimPattern.COAST, key);
    }

    /**
     * MONITOR with ignoreCancelled runs after all other priorities and only for hits that went
     * through. Hits cancelled by onTridentCinematicCombat during a cinematic therefore give no
     * charge.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Build Tidal Charge from both sides of combat: taking hits and dealing hits.
        if (event.getEntity() instanceof Player player) {
            if (hasCoast(player)) {
                addCharge(player, state.chargeTaken);
            }
        }

        Player player = null;
        // For projectiles, the shooter is credited when it is a player.
        if (event.getDamager() instanceof Player damager) player = damager;
        else if (event.getDamager() instanceof Projectile projectile) {
            if (projectile.getShooter() instanceof Player shooter) {
                player = shooter;
            }
        }
        if (player != null && hasCoast(player)) addCharge(player, state.chargeDealt);
    }

    /**
     * Charge is capped at state.maxCharge. With a cap of 100, a current charge of 95 plus a gain of
     * 10 stores 100.
     */
    private void addCharge(Player player, double amount) {
        // No charge is gained while the form is active.
        if (state.inForm.contains(player.getUniqueId())) return;
        // A player with no entry starts from 0.
        double current = state.charge.getOrDefault(player.getUniqueId(), 0.0);
        double next = Math.min(state.maxCharge, current + amount);
        state.charge.put(player.getUniqueId(), next);
    }

    /**
     * Ends the form for one player, or for everyone when given null.
     */
    public final void endUltimate(UUID uuid) {
        // Null resets the cinematic and every active form.
        if (uuid == null) {
            resetCinematic();
            // Offline players have no Player object, so only their state is cleared and their
            // attributes are not restored here.
            for (UUID id : state.inForm) {
                Player player = Bukkit.getPlayer(id);
                if (player != null) endUltimateFor(player);
                else state.clearForm(id);
            }
            state.inForm.clear();
            return;
        }
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) endUltimateFor(player);
        else state.clearForm(uuid);
    }

    /**
     * Ultimate and ability input is read from hotbar changes made while sneaking. Slot 0 is the
     * first hotbar key, which matches the "Shift+1" hint in getStatusText.
     */
    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (isInCinematic(player)) {
            event.setCancelled(true);
            return;
        }
        // Players in the cinematic are stopped above even when not sneaking. Everything below
        // needs sneaking.
        if (!player.isSneaking()) return;
        int slot = event.getNewSlot();
        // Taken before activation, so the event that enters the form cannot also cast an ability.
        boolean active = state.inForm.contains(player.getUniqueId());

        if (slot == 0 && !active) {
            // act stays false unless Coast is enabled in config and the player wears the full set.
            boolean act = config.isEnabled("coast") && hasCoast(player);
            if (act) {
                double charge = state.charge.getOrDefault(player.getUniqueId(), 0.0);
                if (charge < state.maxCharge) act = false;
                else if (state.inForm.contains(player.getUniqueId())) act = false;
                else if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard") &&
                        !WorldGuardHook.canUseUltimates(player)) {
                    Messages.sendError(
                            player,
                            "Cannot use ultimate in this region.");
                    act = false;
                } else {// Enter the Deity state.
                    UUID uuid = player.getUniqueId();
                    // The player joins inForm before the transform animation runs. This blocks
                    // charge gain and a second activation during the animation.
                    state.inForm.add(uuid);
                    state.healthBefore.put(uuid, player.getHealth());

                    // Play the transformation effect, then apply the form's stats and aura.
                    effects.transform(player, () -> {
                        // Max health is raised first, so setting health to state.maxHealth stays
                        // within the attribute's limit.
                        var maxHp = PlayerAttributes.maxHealth(player);
                        if (maxHp != null) maxHp.setBaseValue(state.maxHealth);
                        player.setHealth(state.maxHealth);

                        var scale = PlayerAttributes.scale(player);
                        if (scale != null) scale.setBaseValue(state.scale);

                        UUID userId = player.getUniqueId();
                        // Repeats every 20 ticks, starting at once.
                        BukkitTask task = new AuraTask(this, userId, player).runTaskTimer(plugin, 0L, 20L);
                        state.auraTasks.put(userId, task);
                        Messages.sendTrimMessage(player, "Coast", ChatColor.DARK_AQUA,
                                "** TIDAL DEITY FORM **");
                    });

                    // End the form automatically after the configured number of seconds.
                    state.endTasks.put(uuid, new FormEndTask(this, player).runTaskLater(plugin, state.durationSeconds * 20L));
                    act = true;
                }
            }
            // Cancelling keeps the held slot unchanged when the form was entered.
            if (act) event.setCancelled(true);
        }

        // Uses the form state from before this event, so slots 6 to 8 only cast once the form was
        // already active.
        if (active) {
            switch (slot) {
                case 6:
                    event.setCancelled(true);
                    UUID userId = player.getUniqueId();
                    if (isOnCooldown(state.tridentReadyAt, userId)) {
                        Messages.sendError(player, "Trident on cooldown!");
                        return;
                    }
                    Location eye = player.getEyeLocation();
                    Vector dir = eye.getDirection();
                    // The entity search reaches 20 blocks with a 0.60 ray size. The caster and any
                    // player that targetChecker.areAllies excludes are skipped.
                    RayTraceResult entHit = player.getWorld().rayTraceEntities(eye, dir, 20.0, 0.60,
                            entity -> {
                                if (!(entity instanceof LivingEntity livingEntity)) return false;
                                if (livingEntity.equals(player)) return false;
                                if (livingEntity instanceof Player other) {
                                    if (targetChecker.areAllies(player.getUniqueId(), other.getUniqueId())) return false;
                                }
                                return true;
                            });
                    // Fluids count as hits here, so aiming at water strikes its surface.
                    RayTraceResult blockHit = player.getWorld().rayTraceBlocks(eye, dir, 20.0, FluidCollisionMode.ALWAYS);

                    // A missed trace gives Double.MAX_VALUE, so whichever trace hit wins. A tie
                    // goes to the block.
                    double distEnt = entHit != null && entHit.getHitPosition() != null
                            ? eye.toVector().distance(entHit.getHitPosition())
                            : Double.MAX_VALUE;
                    double distBlock = blockHit != null && blockHit.getHitPosition() != null
                            ? eye.toVector().distance(blockHit.getHitPosition())
                            : Double.MAX_VALUE;

                    // For example, an entity hit 8 blocks away in front of a wall 12 blocks away
                    // puts the strike on the entity.
                    Location targetLoc = distEnt < distBlock && entHit != null && entHit.getHitPosition() != null
                            ? entHit.getHitPosition().toLocation(player.getWorld())
                            : blockHit != null && blockHit.getHitPosition() != null
                            ? blockHit.getHitPosition().toLocation(player.getWorld())
                            : null;

                    if (targetLoc == null) {
                        Messages.sendError(player, "Look at a block or target to strike!");
                        return;
                    }

                    // FreezeTask keeps players frozen for this many ticks plus two.
                    int duration = effects.strikeTicks();
                    // Freeze every online player and turn them toward the strike point.
                    resetCinematic();
                    // The center is cloned so that later changes through setCinematicLocation do
                    // not alter targetLoc.
                    cinematicCenter = targetLoc.clone();
                    // Every online player in any world joins the freeze, the caster included.
                    // FreezeTask only turns those in the center's world.
                    Bukkit.getOnlinePlayers().forEach(p -> cinematicPlayers.add(p.getUniqueId()));
                    // Kept locally as well, for the identity check in the finish callback.
                    BukkitTask freeze = cinematicTask = new FreezeTask(this, duration).runTaskTimer(plugin, 0L, 1L);

                    // The finish callback clears the cinematic before dealing damage. Otherwise
                    // onTridentCinematicDamage would cancel damage to players who are still
                    // frozen. A later strike's cinematic is left to that strike.
                    effects.tridentStrike(targetLoc, this::setCinematicLocation, () -> {
                        if (cinematicTask == freeze) resetCinematic();
                        // Damage is dealt once the strike animation has finished.
                        targetLoc.getWorld()
                                .getNearbyEntities(targetLoc, state.strikeRadius, state.strikeRadius, state.strikeRadius)
                                .forEach(
                                        hitEntityObj -> {
                                            if (!(hitEntityObj instanceof LivingEntity hitEntity)) return;
                                            if (hitEntity.equals(player)) return;
                                            if (hitEntity instanceof Player other) {
                                                if (targetChecker.areAllies(player.getUniqueId(), other.getUniqueId()))
                                                    return;
                                            }
                                            // The damage is credited to the caster.
                                            hitEntity.damage(state.strikeDamage, player);
                                            if (hitEntity instanceof Player hitPlayer) {
                                                // The player launch goes through MotionLocks under
                                                // its own key, not through a direct velocity change.
                                                MotionLocks.launchUp(plugin,
                                                        hitPlayer, 1.2, "coast_ult_trident_strike", 16);
                                                return;
                                            }
                                            // Non-player targets are launched straight up. Players
                                            // return early above, after the MotionLocks call.
                                            hitEntity.setVelocity(new Vector(0, 1.2, 0));
                                        });
                    });
                    // The cooldown starts at cast time, whether or not anything is hit later.
                    setCooldown(state.tridentReadyAt, userId, state.tridentCooldown);
                    break;

                case 7:
                    event.setCancelled(true);
                    // A press while the beam still channels starts no second one.
                    if (state.beamTasks.containsKey(player.getUniqueId())) return;
                    if (isOnCooldown(state.beamReadyAt, player.getUniqueId())) {
                        Messages.sendError(player, "Beam on cooldown!");
                        return;
                    }

                    UUID uuid = player.getUniqueId();
                    // The 1.1 ray size is wider than the strike's 0.60, so the beam is easier to
                    // aim.
                    RayTraceResult hit = player.getWorld()
                            .rayTraceEntities(
                                    player.getEyeLocation(),
                                    player.getEyeLocation().getDirection(),
                                    state.beamRange,
                                    1.1,
                                    entity -> canHit(player, entity)
                            );
                    if (hit == null || hit.getHitEntity() == null) {
                        Messages.sendError(player, "No target in range!");
                        return;
                    }
                    // The cast holds because canHit only accepts LivingEntity.
                    LivingEntity target = (LivingEntity) hit.getHitEntity();

                    // The beam channels while the player keeps sneaking.
                    BukkitTask task = new ChannelTask(this, target, player, uuid).runTaskTimer(plugin, 0L, 1L);
                    // ChannelTask.stop removes this entry when the channel ends.
                    state.beamTasks.put(uuid, task);
                    break;

                case 8:
                    event.setCancelled(true);
                    dash(player);
                    break;
            }
        }
    }

    /**
     * Does nothing for players not in the form, so quit, death and FormEndTask can all call it in
     * any order.
     */
    void endUltimateFor(Player player) {
        UUID uuid = player.getUniqueId();
        if (!state.inForm.contains(uuid)) return;

        state.clearForm(uuid);

        // Restore the player's normal max health and scale.
        var maxHp = PlayerAttributes.maxHealth(player);
        // Restores fixed defaults of 20 max health and scale 1, not the values the player had
        // before the form.
        if (maxHp != null) maxHp.setBaseValue(20);

        var scale = PlayerAttributes.scale(player);
        if (scale != null) scale.setBaseValue(1);

        player.getWorld().playSound(
                player.getLocation(),
                Sound.BLOCK_CONDUIT_DEACTIVATE, 1.0f, 0.5f
        );
        Messages.sendTrimMessage(player, "Coast", ChatColor.GRAY, "Tidal form dissipated.");
    }

    /**
     * In form, the swap-hands key is a second dash input, and the item swap is always cancelled
     * there.
     */
    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (isInCinematic(player)) {
            event.setCancelled(true);
            return;
        }
        if (!state.inForm.contains(player.getUniqueId())) return;
        event.setCancelled(true);

        dash(player);
    }

    /**
     * Launches the player along the view direction, scaled by state.dashSpeed. Every living entity
     * within 1.5 blocks during the dash is damaged, at most once each.
     */
    private void dash(Player player) {
        if (isOnCooldown(state.dashReadyAt, player.getUniqueId())) {
            Messages.sendError(player, "Dash on cooldown!");
            return;
        }
        Vector direction = player.getEyeLocation()
                .getDirection()
                .normalize()
                .multiply(state.dashSpeed);
        MotionLocks.push(plugin, player, direction, "coast_ult_dash", 20);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.0f);

        // Each dash has its own set, so an entity can be hit again by the next dash.
        Set<UUID> hitEntities = new HashSet<>();
        UUID userId = player.getUniqueId();
        BukkitTask dashTask = new BukkitRunnable() {
            private int ticks = 0;

            @Override
            public void run() {
                // The task runs at most 11 times. The ground check waits until after the fourth
                // run, so standing on the ground at launch does not end the dash at once.
                if (ticks > 10 || (ticks > 3 && player.isOnGround())) {
                    state.dashTasks.remove(userId);
                    cancel();
                    return;
                }
                player.getWorld().spawnParticle(Particle.SPLASH, player.getLocation(), 10, 0.5, 0.5, 0.5, 0.1);
                player.getNearbyEntities(1.5, 1.5, 1.5).forEach(entity -> {
                    if (!(entity instanceof LivingEntity living)) return;
                    if (entity.equals(player)) return;
                    if (hitEntities.contains(living.getUniqueId())) return;
                    if (living instanceof Player other) {
                        if (targetChecker.areAllies(player.getUniqueId(), other.getUniqueId())) return;
                    }
                    living.damage(state.dashDamage, player);
                    hitEntities.add(living.getUniqueId());
                });
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        state.dashTasks.put(userId, dashTask);

        setCooldown(state.dashReadyAt, player.getUniqueId(), state.dashCooldown);
    }

    private static boolean isOnCooldown(Map<UUID, Long> map, UUID id) {
        // Values are epoch milliseconds for when the ability becomes ready. A missing entry means
        // it is ready.
        return map.containsKey(id) && map.get(id) > System.currentTimeMillis();
    }

    /**
     * Ticks are turned into milliseconds at 50 ms each, so 100 ticks gives 5000 ms. The long
     * multiplier keeps the product from overflowing int. The wait follows the wall clock, not
     * server ticks.
     */
    static void setCooldown(Map<UUID, Long> map, UUID id, int ticks) {
        map.put(id, System.currentTimeMillis() + (ticks * 50L));
    }

    /**
     * The same exclusion rule as the strike and the dash: only living entities, never the caster,
     * and no player that targetChecker.areAllies excludes.
     */
    private boolean canHit(Player player, org.bukkit.entity.Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        if (entity.equals(player)) return false;
        if (living instanceof Player other) {
            return !targetChecker.areAllies(player.getUniqueId(), other.getUniqueId());
        }
        return true;
    }

    /**
     * A fresh ray trace comes first, and any valid entity it hits becomes the target, even a new
     * one. Without a hit, the previous target is kept only if it is alive, in the same world,
     * within beamRange, inside the aim cone and in view.
     */
    LivingEntity findTarget(Player player, LivingEntity previous) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection();
        RayTraceResult hit = player.getWorld().rayTraceEntities(
                eye, direction, state.beamRange, 1.1,
                entity -> canHit(player, entity)
        );
        if (hit != null && hit.getHitEntity() instanceof LivingEntity target) {
            return target;
        }

        if (previous == null || !previous.isValid() || previous.isDead()) return null;
        if (!previous.getWorld().equals(player.getWorld())) return null;
        // Squared distances avoid a square root. A beamRange of 16 compares against 256, measured
        // from the eye to the target's feet.
        if (previous.getLocation().distanceSquared(eye) > state.beamRange * state.beamRange) return null;

        Vector toTarget = targetPoint(previous, 0.60).toVector().subtract(eye.toVector());
        // A near-zero vector cannot be normalized, so a target at the eye is simply kept.
        if (toTarget.lengthSquared() < 0.0001) return previous;

        // The aim cone is never under 38 degrees. A state.aimCone of 10 gives 38, and 30 gives 50.
        double allowed = Math.max(38.0, state.aimCone + 20.0);
        double angle = Math.toDegrees(direction.angle(toTarget.normalize()));
        if (angle > allowed) return null;

        // The previous target is kept only while it is still in view.
        return hasLineOfSight(player, previous) ? previous : null;
    }

    /**
     * The three sample heights are 20%, 60% and 90% of the target's height. Any clear one is
     * enough, so a partly covered target stays in view.
     */
    boolean hasLineOfSight(Player player, LivingEntity target) {
        return isClearLine(player, targetPoint(target, 0.20)) ||
                isClearLine(player, targetPoint(target, 0.60)) ||
                isClearLine(player, targetPoint(target, 0.90));
    }

    /**
     * Only blocks can obstruct here, because fluids are ignored.
     */
    private static boolean isClearLine(Player player, Location point) {
        Location eye = player.getEyeLocation();
        Vector toPoint = point.toVector().subtract(eye.toVector());
        double distance = toPoint.length();
        if (distance < 0.01) return true;

        RayTraceResult block = player.getWorld().rayTraceBlocks(
                eye, toPoint.clone().normalize(), distance, FluidCollisionMode.NEVER
        );
        if (block == null || block.getHitPosition() == null) return true;

        double blockDistance = eye.toVector().distance(block.getHitPosition());
        // A block hit up to 0.35 short of the point still counts as clear. At a distance of 10, a
        // hit at 9.7 is clear and a hit at 9.6 is blocked.
        return blockDistance >= distance - 0.35;
    }

    private static Location targetPoint(LivingEntity target, double heightFactor) {
        return target.getLocation().add(0, target.getHeight() * heightFactor, 0);
    }

    /**
     * Passed to tridentStrike so the animation can move the focus point. Null is ignored, because
     * a null center would make FreezeTask end the cinematic.
     */
    private void setCinematicLocation(Location location) {
        if (location == null) return;
        cinematicCenter = location.clone();
    }

    /**
     * The task is cancelled first so it cannot freeze players again after they are released.
     * Slowness and Jump Boost are removed whatever their source.
     */
    void resetCinematic() {
        if (cinematicTask != null) {
            cinematicTask.cancel();
            cinematicTask = null;
        }
        // Offline players are skipped, but the set is still cleared afterwards.
        for (UUID uuid : cinematicPlayers) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.setFreezeTicks(0);
                player.removePotionEffect(PotionEffectType.SLOWNESS);
                player.removePotionEffect(PotionEffectType.JUMP_BOOST);
            }
        }
        cinematicPlayers.clear();
        cinematicCenter = null;
    }

    private boolean isInCinematic(Player player) {
        return cinematicPlayers.contains(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isInCinematic(player)) return;
        if (event.getTo() == null) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        // Pure head turns pass through unchanged. Any change of position is reverted to the old
        // spot while keeping the new view angles.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        Location locked = from.clone();
        locked.setYaw(to.getYaw());
        locked.setPitch(to.getPitch());
        event.setTo(locked);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInteract(PlayerInteractEvent event) {
        if (isInCinematic(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInteractEntity(PlayerInteractEntityEvent event) {
        if (isInCinematic(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicDrop(PlayerDropItemEvent event) {
        if (isInCinematic(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && isInCinematic(player))
            event.setCancelled(true);
    }

    /**
     * This cancels all damage to frozen players, which is why the strike callback ends the
     * cinematic before dealing its damage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && isInCinematic(player))
            event.setCancelled(true);
    }

    /**
     * A handler for EntityDamageEvent also receives EntityDamageByEntityEvent, so the victim check
     * overlaps onTridentCinematicDamage. The damager check is what this handler adds.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicCombat(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player damager && isInCinematic(damager)) {
            event.setCancelled(true);
            return;
        }
        if (event.getEntity() instanceof Player target && isInCinematic(target))
            event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(org.bukkit.event.player.PlayerQuitEvent event) {
        // Only the set entry is dropped. The quitting player's freeze effects are not removed
        // here.
        cinematicPlayers.remove(event.getPlayer().getUniqueId());
        endUltimateFor(event.getPlayer());
    }

    @EventHandler
    public void onDeath(org.bukkit.event.entity.PlayerDeathEvent event) {
        endUltimateFor(event.getEntity());
    }

    /**
     * In form, it shows the three cooldowns: A1 for the trident, A2 for the beam and A3 for the
     * dash. Otherwise Coast wearers see their charge, and everyone else gets an empty string.
     */
    public String getStatusText(Player player) {
        UUID uuid = player.getUniqueId();
        if (state.inForm.contains(uuid)) {
            long now = System.currentTimeMillis();
            return ChatColor.AQUA + "Deity Form: " + ChatColor.DARK_AQUA + "ACTIVE"
                    + ChatColor.DARK_GRAY + " | "
                    + cooldownText("A1", state.tridentReadyAt.get(uuid), now)
                    + ChatColor.DARK_GRAY + " | "
                    + cooldownText("A2", state.beamReadyAt.get(uuid), now)
                    + ChatColor.DARK_GRAY + " | "
                    + cooldownText("A3", state.dashReadyAt.get(uuid), now);
        }
        if (hasCoast(player)) {
            double charge = state.charge.getOrDefault(uuid, 0.0);
            if (charge >= state.maxCharge) return ChatColor.AQUA + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
            // The cast truncates, so a charge of 45.7 out of 100 shows 45%.
            int pct = (int) ((charge / state.maxCharge) * 100);
            return ChatColor.DARK_AQUA + "Tidal Charge: " + ChatColor.AQUA + pct + "%";
        }
        return "";
    }

    private static String cooldownText(String label, Long until, long now) {
        if (until != null && now < until) {
            // Milliseconds are shown as seconds to one decimal, so 2340 ms shows "2.3s".
            long remaining = until - now;
            return ChatColor.YELLOW + label + ": " + ChatColor.RED
                    + String.format("%.1f", remaining / 1000.0) + "s";
        }
        return ChatColor.GREEN + label + ": READY";
    }

}
