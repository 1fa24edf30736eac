package com.cyvarex.bloodmoon;

import com.cyvarex.bloodmoon.ai.MobBrain;
import com.cyvarex.bloodmoon.ai.SwarmController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

/**
 * Shared state for the mobs of one world. It owns the intel (last known player position), the
 * frenzy state (who everyone wants), and the rule that one scream wakes every nearby
 * mob no matter what the mob's personal hearing range says.
 */
public final class HiveMind {

    /**
     * Where a player was last seen and the tick of that report; entries older than 1200 ticks are
     * dropped in secondTick.
     */
    private record Intel(Location loc, int tick) {}

    private final World world;
    private final Settings s;
    private final SwarmController swarm;
    private final int startTick;

    /**
     * One entry per player UUID, so a newer report replaces the older one.
     */
    private final Map<UUID, Intel> intel = new HashMap<>();
    /** Players individually frenzied, with the tick it happened. */
    private final Map<UUID, Integer> frenzied = new HashMap<>();
    /** After the grace period the whole world is frenzied. */
    private boolean globalFrenzy;

    public HiveMind(World world, Settings settings, SwarmController swarm, int startTick) {
        this.world = world;
        this.s = settings;
        this.swarm = swarm;
        this.startTick = startTick;
    }

    public World world() { return world; }

    public boolean targetable(Player p) {
        return p.isValid() && !p.isDead() && p.getWorld().equals(world)
                && (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE);
    }

    /** A spotted position stays on record for a minute (1200 ticks). */
    public void report(Player p, int now) {
        // Dead, spectating, creative or other-world players are not recorded, and any earlier
        // entry for them is kept.
        if (targetable(p)) intel.put(p.getUniqueId(), new Intel(p.getLocation(), now));
    }

    /** Marks a player as frenzied; the first time, nearby mobs hear the scream. */
    public void frenzy(Player p, int now) {
        // Under global frenzy isFrenzied is already true for everyone, so nothing is recorded and
        // no scream is repeated.
        if (globalFrenzy) return;
        // putIfAbsent keeps the first frenzy tick and screams only on the first call; later calls
        // for the same player do nothing.
        if (frenzied.putIfAbsent(p.getUniqueId(), now) == null) {
            scream(p);
        }
    }

    public boolean isFrenzied(UUID playerId) {
        return globalFrenzy || frenzied.containsKey(playerId);
    }

    public void secondTick(int now) {
        // Strictly greater than 1200, so an entry exactly 1200 ticks old survives this pass.
        intel.values().removeIf(i -> now - i.tick() > 1200);
        // Seconds times 20 ticks; the default 45 gives 900 ticks. Setting globalFrenzy makes this
        // run once.
        if (!globalFrenzy && now - startTick > s.gracePeriodSeconds * 20) {
            globalFrenzy = true;
            // Grace period over: every targetable player gets screamed at.
            for (Player p : world.getPlayers()) if (targetable(p)) scream(p);
        }
    }

    /** The scream: every mob within 48 blocks of the player wakes up regardless of its own hearing range. */
    private void scream(Player p) {
        Location pl = p.getLocation();
        for (MobBrain b : swarm.brains()) {
            Mob m = b.mob();
            // The world check must come first because Bukkit's distanceSquared throws for
            // locations in different worlds. 48 * 48 = 2304 avoids a square root.
            if (!m.getWorld().equals(world) || m.getLocation().distanceSquared(pl) >= 48 * 48) continue;
            b.scream(p);
        }
        // Played even when no mob was in range, and only this player hears it.
        p.playSound(p.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.7f, 0.5f);
    }

    /**
     * Returns null when no player in this world is targetable. Squared distances rank the same as
     * real ones.
     */
    public Player nearestPlayer(Mob mob) {
        Player best = null;
        double bd = Double.MAX_VALUE;
        Location ml = mob.getLocation();
        for (Player p : world.getPlayers()) {
            if (!targetable(p)) continue;
            double d = p.getLocation().distanceSquared(ml);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /**
     * A goal on a slowly rotating circle around the player, at an angle chosen per mob so
     * a pack approaches from different angles instead of queueing up.
     */
    public Location flankGoal(Mob mob, Player p, int now) {
        // The low 16 bits of the UUID hash give a fixed fraction in [0, 1), for example 0x4000
        // gives 0.25, which is pi/2. Adding 0.004 rad per tick makes a full turn in about 1571
        // ticks.
        double angle = (mob.getUniqueId().hashCode() & 0xFFFF) / 65536.0 * Math.PI * 2.0 + now * 0.004;
        double r = 11.0;
        Location goal = p.getLocation().add(Math.cos(angle) * r, 0, Math.sin(angle) * r);
        return snapToGround(goal);
    }

    private Location snapToGround(Location loc) {
        World w = loc.getWorld();
        int x = loc.getBlockX();
        int z = loc.getBlockZ();
        int y = loc.getBlockY();
        // Unloaded chunks are not inspected; the raw, unsnapped goal is returned.
        if (!w.isChunkLoaded(x >> 4, z >> 4)) return loc;
        // Scans from 2 blocks above to 5 below and takes the first spot with solid ground and a
        // passable block at the feet, centred on the block.
        for (int dy = 2; dy >= -5; dy--) {
            int yy = y + dy;
            // Keeps yy - 1 and yy inside the world's height range.
            if (yy <= w.getMinHeight() || yy >= w.getMaxHeight()) continue;
            Block below = w.getBlockAt(x, yy - 1, z);
            Block feet = w.getBlockAt(x, yy, z);
            if (!below.isPassable() && feet.isPassable()) {
                return new Location(w, x + 0.5, yy, z + 0.5);
            }
        }
        return loc;
    }

    /**
     * Global frenzy is not reset here.
     */
    public void forget(Player p) { intel.remove(p.getUniqueId()); frenzied.remove(p.getUniqueId()); }
}
