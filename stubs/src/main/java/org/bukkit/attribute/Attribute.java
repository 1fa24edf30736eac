// Stands in for the Paper server API: the attributes the plug-in changes, with a mob's base values.
package org.bukkit.attribute;

public enum Attribute {
    MOVEMENT_SPEED(0.25), ATTACK_DAMAGE(3.0), FOLLOW_RANGE(35.0);

    private final double base;

    Attribute(double base) { this.base = base; }

    public double defaultBase() { return base; }
}
