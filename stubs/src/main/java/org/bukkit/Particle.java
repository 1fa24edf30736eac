// Stands in for the Paper server API: particle kinds; the stand-in draws none.
package org.bukkit;

public enum Particle {
    DUST, SOUL, BLOCK, ANGRY_VILLAGER;

    public record DustOptions(Color color, float size) {}
}
