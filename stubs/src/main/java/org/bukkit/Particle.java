// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

public enum Particle {
    BLOCK, BUBBLE_COLUMN_UP, BUBBLE_POP, COMPOSTER, DRIPPING_WATER, DUST_COLOR_TRANSITION, ENCHANT, END_ROD, EXPLOSION,
    FALLING_SPORE_BLOSSOM, FALLING_WATER, HAPPY_VILLAGER, HEART, SCULK_CHARGE_POP, SCULK_SOUL, SPLASH,
    SPORE_BLOSSOM_AIR, SWEEP_ATTACK, WITCH;

    // Particles are not drawn, so their options are not kept.
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }

    public static class DustTransition extends DustOptions {
        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
        }
    }
}
