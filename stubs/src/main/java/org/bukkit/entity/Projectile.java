// Stands in for the Paper server API: something shot, with its shooter.
package org.bukkit.entity;

public interface Projectile {
    Object getShooter();
    void setShooter(Object shooter);
}
