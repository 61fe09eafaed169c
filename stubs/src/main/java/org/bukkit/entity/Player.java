// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.util.Vector;

/** A player; StandInServer creates it. Chat and action-bar lines are kept as legacy text. */
public class Player extends HumanEntity {
    private final String name;
    private final List<String> chatLog = new ArrayList<>(), actionBarLog = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private boolean sneaking;
    private int foodLevel = 20;
    private float walkSpeed = 0.2f;

    public Player(String name, Location l) {
        this.name = name;
        location = l.clone();
    }

    public String getName() { return name; }

    /** Online until it quits (StandInServer.quit removes it). */
    public boolean isOnline() { return !removed; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public void setSprinting(boolean sprinting) {}

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public void setSaturation(float saturation) {}

    public float getWalkSpeed() { return walkSpeed; }

    /**
     * Any value is taken here, while Bukkit throws IllegalArgumentException outside -1 to 1.
     */
    public void setWalkSpeed(float walkSpeed) { this.walkSpeed = walkSpeed; }

    /**
     * Always 20 here, while Bukkit returns whatever scale was set with setHealthScale.
     */
    public double getHealthScale() { return 20; }

    /**
     * Sneaking is ignored here, though it lowers a real player's eyes.
     */
    @Override
    public double getEyeHeight() { return 1.62 * getAttribute(Attribute.SCALE).getValue(); }

    public void sendMessage(String message) { chatLog.add(message); }

    public List<String> getChatLog() { return chatLog; }

    public List<String> getActionBarLog() { return actionBarLog; }

    public Spigot spigot() { return spigot; }

    /** Fires PlayerTeleportEvent; a null cause is a walk (StandInServer.move) and fires PlayerMoveEvent. */
    @Override
    public boolean teleport(Location l, TeleportCause cause) {
        PlayerMoveEvent event = cause == null ? new PlayerMoveEvent(this, getLocation(), l.clone())
                : new PlayerTeleportEvent(this, getLocation(), l.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(event.getTo(), cause);
    }

    @Override
    void die() {
        super.die();
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            (type == ChatMessageType.ACTION_BAR ? actionBarLog : chatLog).add(BaseComponent.toLegacyText(components));
        }

        /** Back at the world spawn with full health and no effects. */
        public void respawn() {
            // No PlayerRespawnEvent is fired here, though the server fires one on each respawn.
            if (!dead) return;
            dead = false;
            health = getMaxHealth();
            effects.clear();
            freezeTicks = 0;
            velocity = new Vector(0, 0, 0);
            location = getWorld().getSpawnLocation();
            getWorld().addEntity(Player.this);
        }
    }
}
