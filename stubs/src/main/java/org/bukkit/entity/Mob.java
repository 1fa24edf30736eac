// Stands in for the Paper server API: a mob with a target, awareness and a pathfinder that walks it
// straight toward a place or an entity while the way ahead is open.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Mob extends LivingEntity {
    private final Walker pathfinder = new Walker();
    private LivingEntity target;
    private boolean aware = true;

    public Pathfinder getPathfinder() { return pathfinder; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isAware() { return aware; }
    public void setAware(boolean aware) { this.aware = aware; }
    public void setBodyYaw(float yaw) { location.setYaw(yaw); }
    /**
     * Both sounds are always null here, while on the server mobs of most types report their own
     * sounds.
     */
    public Sound getAmbientSound() { return null; }
    public Sound getHurtSound() { return null; }

    public void lookAt(double x, double y, double z) {
        double dx = x - location.getX(), dy = y - getEyeLocation().getY(), dz = z - location.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        setRotation(yaw, pitch);
    }

    public void lookAt(Entity e) {
        Location l = e instanceof LivingEntity le ? le.getEyeLocation() : e.getLocation();
        lookAt(l.getX(), l.getY(), l.getZ());
    }

    @Override
    public void tick() {
        if (aware) pathfinder.walk();
        super.tick();
    }

    /**
     * Unlike Paper's pathfinder, this finds no route around obstacles: moveTo fails, and walking
     * stops, once the straight way ahead is blocked, too steep, over liquid or over a drop, and
     * only the next block or so is checked.
     */
    private final class Walker implements Pathfinder {
        private Location goal;
        private LivingEntity goalEntity;
        private double speed;

        @Override
        public boolean moveTo(Location loc, double speed) {
            goalEntity = null;
            goal = loc.clone();
            this.speed = speed;
            if (!open()) goal = null;
            return goal != null;
        }

        @Override
        public boolean moveTo(LivingEntity e, double speed) {
            boolean ok = moveTo(e.getLocation(), speed);
            if (ok) goalEntity = e;
            return ok;
        }

        @Override public boolean hasPath() { return goal != null; }

        @Override
        public void stopPathfinding() {
            goal = null;
            goalEntity = null;
        }

        private Location to() { return goalEntity != null ? goalEntity.getLocation() : goal; }

        /** Open: the goal is in this world, on about this level, not yet reached, and the next block
         *  of the straight line there is free (or one step up) with a dry floor at most one block down. */
        private boolean open() {
            Location to = to();
            if (to.getWorld() != world || Math.abs(to.getY() - location.getY()) > 1.5) return false;
            double dx = to.getX() - location.getX(), dz = to.getZ() - location.getZ();
            double d = Math.hypot(dx, dz);
            if (d < (goalEntity != null ? 1.5 : 0.5)) return false;
            for (double t = 0.5; t <= Math.min(d, 1.0); t += 0.5) {
                double x = location.getX() + dx * t / d, y = location.getY(), z = location.getZ() + dz * t / d;
                if (blocked(x, y, z) && blocked(x, y + 1, z)) return false;
                Block below = world.getBlockAt((int) Math.floor(x), (int) Math.floor(y) - 1, (int) Math.floor(z));
                if (below.isLiquid() || below.isPassable() && below.getRelative(0, -1, 0).isPassable()) return false;
            }
            return true;
        }

        void walk() {
            if (goal == null) return;
            if (!open()) {
                stopPathfinding();
                return;
            }
            Location to = to();
            Vector dir = to.toVector().subtract(location.toVector()).setY(0).normalize();
            double step = getAttribute(Attribute.MOVEMENT_SPEED).getValue() * speed * 0.5;
            velocity.setX(dir.getX() * step).setZ(dir.getZ() * step);
            if (isOnGround() && blocked(location.getX() + dir.getX() * 0.6, location.getY(), location.getZ() + dir.getZ() * 0.6)) {
                velocity.setY(0.42); // a step up: jump
            }
            lookAt(to.getX(), to.getY() + getEyeHeight(), to.getZ());
        }
    }
}
