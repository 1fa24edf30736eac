// Stands in for the Paper server API: an arrow; it flies by its velocity and hurts the first living
// entity other than its shooter that it passes through, and is gone when it hits a block.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class Arrow extends Entity implements Projectile {
    private Object shooter;
    private boolean critical;

    @Override public Object getShooter() { return shooter; }
    @Override public void setShooter(Object shooter) { this.shooter = shooter; }
    public boolean isCritical() { return critical; }
    public void setCritical(boolean critical) { this.critical = critical; }
    @Override public double getHeight() { return 0.5; }

    @Override
    protected void physics() {
        int n = (int) Math.ceil(velocity.length() / 0.25);
        Vector step = velocity.clone().multiply(1.0 / Math.max(1, n));
        for (int i = 0; i < n; i++) {
            location.add(step);
            if (!location.getBlock().isPassable()) {
                remove();
                return;
            }
            for (LivingEntity e : world.getNearbyEntitiesByType(LivingEntity.class, location, 2)) {
                Vector d = e.getLocation().toVector().subtract(location.toVector());
                if (e == shooter || Math.hypot(d.getX(), d.getZ()) > 0.6 || d.getY() > 0 || -d.getY() > e.getHeight()) continue;
                e.damage(critical ? 6 : 4, this);
                remove();
                return;
            }
        }
        velocity.setY(velocity.getY() - 0.05).multiply(0.99);
    }
}
