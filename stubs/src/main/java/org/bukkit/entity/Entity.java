// Stands in for the Paper server API: an entity, moved each tick by its velocity with gravity and
// drag, stopped by solid blocks (its body is a column of getHeight() blocks at its position).
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final UUID uuid = UUID.randomUUID();
    private final int id = IDS.incrementAndGet();
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected World world;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean dead;
    private boolean removed, gravity = true, onGround, silent, persistent = true;
    private double fallDistance;
    private Component customName;

    /** Puts a new entity at its first position; the world adds it. */
    public void place(World w, Location l) {
        world = w;
        location = l;
    }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return world; }
    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    /**
     * This is fixed at 1.8 unless a subclass overrides it, while real heights come from each
     * entity type's hitbox.
     */
    public double getHeight() { return 1.8; }
    public boolean isDead() { return dead; }
    public boolean isValid() { return !removed && !dead && world != null && world.contains(this); }

    public EntityType getType() {
        // Classes absent from EntityType, such as Entity or Monster itself, give null here, while
        // every real entity reports a non-null type.
        for (EntityType t : EntityType.values()) if (t.getEntityClass() == getClass()) return t;
        return null;
    }

    public void remove() {
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    /**
     * No teleport event is fired here and the result is always true, while Paper can return false,
     * for instance when a player's teleport event is cancelled.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != world) {
            world.removeEntity(this);
            to.getWorld().addEntity(this);
            world = to.getWorld();
        }
        location = to.clone();
        fallDistance = 0;
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isOnGround() { return onGround; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** One server tick. */
    public void tick() {
        physics();
    }

    protected void physics() {
        if (gravity) velocity.setY(velocity.getY() - 0.08);
        double x = location.getX(), y = location.getY(), z = location.getZ();
        double nx = x + velocity.getX();
        if (blocked(nx, y, z)) { nx = x; velocity.setX(0); }
        double nz = z + velocity.getZ();
        if (blocked(nx, y, nz)) { nz = z; velocity.setZ(0); }
        double ny = y + velocity.getY();
        if (blocked(nx, ny, nz)) {
            ny = velocity.getY() < 0 ? Math.floor(ny) + 1 : y;
            if (blocked(nx, ny, nz)) ny = y;
            velocity.setY(0);
        }
        if (ny < y) fallDistance += y - ny;
        location.add(nx - x, ny - y, nz - z);
        onGround = ny - Math.floor(ny) < 0.05 && !world.getBlockAt((int) Math.floor(nx), (int) Math.floor(ny) - 1,
                (int) Math.floor(nz)).isPassable();
        if (onGround) {
            if (fallDistance > 3) landed(fallDistance);
            fallDistance = 0;
        }
        double drag = onGround ? 0.6 : 0.91;
        velocity.setX(velocity.getX() * drag).setY(velocity.getY() * 0.98).setZ(velocity.getZ() * drag);
    }

    /** Called on landing after a fall of more than three blocks. */
    protected void landed(double fall) {
    }

    /** Whether a body standing at this position would overlap a solid block. */
    protected boolean blocked(double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y); by < y + getHeight() - 0.01; by++) {
            if (!world.getBlockAt(bx, by, bz).isPassable()) return true;
        }
        return false;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "@" + location; }
}
