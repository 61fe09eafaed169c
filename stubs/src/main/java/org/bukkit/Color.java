// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255), BLUE = fromRGB(0, 0, 255),
            AQUA = fromRGB(0, 255, 255), TEAL = fromRGB(0, 128, 128);
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
