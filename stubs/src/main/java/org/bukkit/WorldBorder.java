// Stands in for the Paper server API: a (personal) world border.
package org.bukkit;

public final class WorldBorder {
    private double centerX, centerZ, size = 6.0E7;
    private int warningDistance = 5;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }
    public void setWarningDistance(int distance) { warningDistance = distance; }
}
