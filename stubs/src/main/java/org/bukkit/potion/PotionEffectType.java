// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.potion;

public enum PotionEffectType {
    CONDUIT_POWER, DOLPHINS_GRACE, JUMP_BOOST, MINING_FATIGUE, POISON, REGENERATION, RESISTANCE, SLOWNESS,
    WATER_BREATHING, WEAKNESS, WITHER
}
