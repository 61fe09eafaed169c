// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

public final class Color {
    public static final Color AQUA = fromRGB(0, 255, 255), TEAL = fromRGB(0, 128, 128);

    private Color(int red, int green, int blue) {
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }
}
