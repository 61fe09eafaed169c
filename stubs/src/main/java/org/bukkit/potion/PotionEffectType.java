// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, CONDUIT_POWER, DOLPHINS_GRACE, JUMP_BOOST, MINING_FATIGUE, POISON, REGENERATION, RESISTANCE, SLOWNESS,
    SPEED, WATER_BREATHING, WEAKNESS, WITHER
}
