// Stands in for the Paper server API: a display entity; it floats and is drawn by no one here.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    public record Brightness(int blockLight, int skyLight) {}

    public Display() { setGravity(false); }

    @Override protected void physics() {
    }

    public void setBillboard(Billboard b) {
    }

    public void setViewRange(float range) {
    }

    public void setBrightness(Brightness b) {
    }

    public void setTeleportDuration(int ticks) {
    }

    public void setTransformation(Transformation t) {
    }
}
