// Stands in for the Paper server API: an RGB colour.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static Color fromRGB(int r, int g, int b) { return new Color(r, g, b); }
}
