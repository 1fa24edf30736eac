// Stands in for the Paper server API: a hostile mob. While aware, a zombie or spider walks to its
// target and strikes it in reach, once a second, for its attack damage.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;

public class Monster extends Mob implements Enemy {
    private int cooldown;

    @Override
    public void tick() {
        LivingEntity t = getTarget();
        if (isAware() && (this instanceof Zombie || this instanceof Spider) && t != null && t.isValid()
                && t.getWorld() == world) {
            double d = t.getLocation().distance(location);
            if (d <= 2 && --cooldown <= 0) {
                t.damage(getAttribute(Attribute.ATTACK_DAMAGE).getValue(), this);
                cooldown = 20;
            } else if (d > 1.5 && !getPathfinder().hasPath()) {
                getPathfinder().moveTo(t, 1.0);
            }
        }
        super.tick();
    }
}
