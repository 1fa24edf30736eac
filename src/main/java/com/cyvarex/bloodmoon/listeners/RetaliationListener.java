package com.cyvarex.bloodmoon.listeners;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.Settings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Boss;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Untamed animals and villagers hit by a player turn on that player for a limited
 * time, chasing and striking back; nearby mobs of the same type can join in.
 *
 * Each grudge is kept in a timed memory and checked every two ticks; it ends when
 * the time runs out or the mob or player is gone, dead or out of range.
 */
public final class RetaliationListener implements Listener {

    private final BloodMoonPlugin plugin;
    private final NamespacedKey rageKey;

    /** A standing grudge between one mob and one player. */
    private static final class Grudge {
        final Mob mob;
        final UUID player;
        final int until;
        int nextHit;

        Grudge(Mob mob, UUID player, int until) {
            this.mob = mob;
            this.player = player;
            this.until = until;
        }
    }

    /**
     * Grudges are keyed by mob. A new hit replaces the old grudge, which resets its timer, its
     * target player and its hit cooldown.
     */
    private final Map<UUID, Grudge> grudges = new LinkedHashMap<>();
    private int clock;

    public RetaliationListener(BloodMoonPlugin plugin) {
        this.plugin = plugin;
        this.rageKey = new NamespacedKey(plugin, "bm_rage");
        // The listener registers itself and starts its own timer, so it must not be registered
        // again elsewhere.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // The timer runs every 2 ticks, and the clock advances by 2 each run, so it counts ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 2L, 2L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        Settings s = plugin.settings();
        if (!s.retaliationEnabled) return;
        if (!(e.getEntity() instanceof Mob victim)) return;
        if (s.retaliationMoonOnly && !plugin.manager().isActive(victim.getWorld())) return;

        // Only passive animals and villagers retaliate.
        if (victim instanceof Enemy || victim instanceof Boss) return;
        if (!(victim instanceof Animals) && !(victim instanceof AbstractVillager)) return;
        if (victim instanceof Tameable t && t.isTamed()) return;

        Player attacker = BloodMoonListener.resolvePlayer(e.getDamager());
        if (attacker == null) return;

        enrage(victim, attacker);

        if (s.herdRage) {
            // Untamed nearby mobs of the same type join in.
            for (Mob near : victim.getWorld().getNearbyEntitiesByType(
                    victim.getClass(), victim.getLocation(), s.herdRadius)) {
                if (near == victim) continue;
                if (near instanceof Tameable t && t.isTamed()) continue;
                enrage(near, attacker);
            }
        }
    }

    private void enrage(Mob m, Player p) {
        // The duration is in seconds and gets converted to ticks. For example, 10 s sets the end
        // to clock + 200.
        grudges.put(m.getUniqueId(), new Grudge(m, p.getUniqueId(),
                clock + plugin.settings().retaliationDurationSeconds * 20));

        m.setTarget(p);

        // Enraged mobs move faster.
        AttributeInstance speed = m.getAttribute(Attribute.MOVEMENT_SPEED);
        // The presence check keeps the speed boost from stacking. A value of 0.3 with
        // MULTIPLY_SCALAR_1 gives +30% speed.
        if (speed != null && speed.getModifier(rageKey) == null) {
            speed.addTransientModifier(new AttributeModifier(
                    rageKey, 0.3, AttributeModifier.Operation.MULTIPLY_SCALAR_1));
        }

        Sound ambient = m.getAmbientSound();
        if (ambient != null) m.getWorld().playSound(m.getLocation(), ambient, 1.2f, 0.5f);
        m.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, m.getEyeLocation(),
                4, 0.2, 0.2, 0.2, 0);
    }

    private void calm(Mob m) {
        if (!m.isValid()) return;
        AttributeInstance speed = m.getAttribute(Attribute.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(rageKey) != null) {
            speed.removeModifier(rageKey);
        }
    }

    private void tick() {
        clock += 2;

        Iterator<Grudge> it = grudges.values().iterator();
        while (it.hasNext()) {
            Grudge g = it.next();
            Mob m = g.mob;

            // Calm runs before removal so the speed boost is lifted. Calm itself skips mobs that
            // are no longer valid.
            if (!m.isValid() || m.isDead() || clock > g.until) {
                calm(m);
                it.remove();
                continue;
            }
            Player p = Bukkit.getPlayer(g.player);
            if (p == null || p.isDead() || !p.getWorld().equals(m.getWorld())
                    || p.getLocation().distanceSquared(m.getLocation()) > 1600) {
                calm(m);   // the player is gone, dead or out of range
                it.remove();
                continue;
            }

            // The clock only takes even values, so this re-paths every 8 ticks, which is every
            // fourth run.
            if (clock % 8 == 0) m.getPathfinder().moveTo(p, 1.4);

            // 3.6 is about 1.9 blocks squared. After a hit the mob waits 20 ticks (one second),
            // and the first hit can land at once because nextHit starts at 0.
            if (m.getLocation().distanceSquared(p.getLocation()) < 3.6 && clock >= g.nextHit) {
                g.nextHit = clock + 20;
                Settings s = plugin.settings();

                // Damage is multiplied while the blood moon is active; the mob is the source.
                double dmg = s.retaliationDamage
                        * (plugin.manager().isActive(m.getWorld()) ? s.retaliationMoonMult : 1);
                // Passing the mob as the source credits the damage to it.
                p.damage(dmg, m);

                Sound hurt = m.getHurtSound();
                if (hurt != null) m.getWorld().playSound(m.getLocation(), hurt, 1f, 0.55f);
                m.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, m.getEyeLocation(),
                        3, 0.2, 0.2, 0.2, 0);
            }
        }
    }
}
