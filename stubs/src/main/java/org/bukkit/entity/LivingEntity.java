// Stands in for the Paper server API: an entity with health, attributes, effects and eyes.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    private boolean collidable = true;
    EntityDeathEvent deathEvent;

    public double getEyeHeight() { return getHeight() * 0.85; }

    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public double getHealth() { return health; }
    /**
     * Any value is taken and zero does not kill, while Bukkit throws IllegalArgumentException
     * outside zero to max health and kills at zero.
     */
    public void setHealth(double health) { this.health = health; }
    public EntityEquipment getEquipment() { return equipment; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
    /**
     * This does nothing here, while the server plays the arm-swing animation.
     */
    public void swingMainHand() {
    }

    public AttributeInstance getAttribute(Attribute a) {
        return attributes.computeIfAbsent(a, k -> new AttributeInstance(k.defaultBase()));
    }

    public boolean addPotionEffect(PotionEffect e) {
        effects.put(e.type(), e);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    /** Traces passable blocks from eye to eye. */
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != world) return false;
        Vector from = getEyeLocation().toVector();
        Vector to = other instanceof LivingEntity le ? le.getEyeLocation().toVector() : other.getLocation().toVector();
        Vector step = to.clone().subtract(from);
        int n = (int) Math.ceil(step.length() / 0.2);
        if (n == 0) return true;
        step.multiply(1.0 / n);
        Vector p = from.clone();
        for (int i = 0; i < n; i++) {
            p.add(step);
            if (!world.getBlockAt((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), (int) Math.floor(p.getZ()))
                    .isPassable()) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends Projectile> T launchProjectile(Class<? extends T> type, Vector velocity) {
        Entity a = world.spawn(getEyeLocation(), (Class<? extends Entity>) type, null);
        ((Projectile) a).setShooter(this);
        a.setVelocity(velocity);
        return (T) a;
    }

    public void damage(double amount) { damage(amount, null); }

    public void damage(double amount, Entity source) {
        hurt(amount, source, source == null ? DamageCause.CUSTOM
                : source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK);
    }

    /** Fires the damage event; unless it is cancelled, takes the health and, at none left, dies. */
    protected void hurt(double amount, Entity source, DamageCause cause) {
        if (!isValid()) return;
        EntityDamageEvent ev = source == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(source, this, cause, amount);
        world.getServer().getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return;
        // The event's damage comes off health in full, with no armor, no immunity ticks after a
        // hit and no knockback, unlike the server.
        health -= ev.getDamage();
        if (health <= 0) die();
    }

    protected void die() {
        health = 0;
        // Drops are always an empty list here and experience is fixed at 5 for monsters and 1
        // otherwise, while on the server they come from the entity's loot and type.
        deathEvent = new EntityDeathEvent(this, new ArrayList<>(), this instanceof Monster ? 5 : 1);
        world.getServer().getPluginManager().callEvent(deathEvent);
        dead = true;
        if (!(this instanceof Player)) world.removeEntity(this); // a dead player stays until it respawns
    }

    @Override
    protected void landed(double fall) {
        hurt(fall - 3, null, DamageCause.FALL);
    }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((t, e) -> new PotionEffect(t, e.duration() - 1, e.amplifier(), e.ambient(), e.particles()));
        effects.values().removeIf(e -> e.duration() <= 0);
    }
}
