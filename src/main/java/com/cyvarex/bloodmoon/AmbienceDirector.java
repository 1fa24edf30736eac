package com.cyvarex.bloodmoon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * The moon's ambience for the players of a moon world: darkness pulses, a heartbeat as the horde
 * closes in, and whispers and footsteps behind them. One repeating task serves every active world;
 * each part runs only while its setting is on, read live so a menu toggle takes effect at once.
 */
public final class AmbienceDirector {

    /** The task runs every 5 ticks. */
    private static final int PERIOD = 5;

    private final BloodMoonPlugin plugin;
    private final Random rng = new Random();
    private final Map<UUID, World> worlds = new HashMap<>();
    /**
     * Per player, the tick of the next pulse, whisper and heartbeat. Pulses and whispers come at
     * random 10 to 50 seconds apart, so at least once in any minute.
     */
    private final Map<UUID, Integer> nextPulse = new HashMap<>();
    private final Map<UUID, Integer> nextWhisper = new HashMap<>();
    private final Map<UUID, Integer> nextBeat = new HashMap<>();
    /** Players who were given Darkness here, so it can be taken away again. */
    private final Set<UUID> darkened = new HashSet<>();
    private BukkitTask task;
    private int clock;

    public AmbienceDirector(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    public void activate(World w) {
        worlds.put(w.getUID(), w);
        if (task == null) task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, PERIOD, PERIOD);
    }

    public void deactivate(World w) {
        if (worlds.remove(w.getUID()) == null) return;
        for (Player p : w.getPlayers()) lift(p);
        if (worlds.isEmpty()) stopTask();
    }

    public void deactivateAll() {
        for (World w : worlds.values()) for (Player p : w.getPlayers()) lift(p);
        worlds.clear();
        stopTask();
    }

    private void stopTask() {
        if (task != null) task.cancel();
        task = null;
    }

    private void lift(Player p) {
        if (darkened.remove(p.getUniqueId())) p.removePotionEffect(PotionEffectType.DARKNESS);
        nextPulse.remove(p.getUniqueId());
        nextWhisper.remove(p.getUniqueId());
        nextBeat.remove(p.getUniqueId());
    }

    private void tick() {
        clock += PERIOD;
        Settings s = plugin.settings();
        for (World w : worlds.values()) {
            for (Player p : w.getPlayers()) {
                // Only players the moon counts: alive, in survival or adventure.
                if (!p.isValid() || p.isDead()
                        || (p.getGameMode() != GameMode.SURVIVAL && p.getGameMode() != GameMode.ADVENTURE)) continue;
                if (s.darknessPulses && due(nextPulse, p)) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 60, 0, true, false));
                    darkened.add(p.getUniqueId());
                }
                if (s.heartbeat) heartbeat(p);
                if (s.whispers && due(nextWhisper, p)) whisper(p);
            }
        }
    }

    /** True when the player's random moment has come; the first call only sets it. */
    private boolean due(Map<UUID, Integer> next, Player p) {
        Integer at = next.get(p.getUniqueId());
        if (at != null && clock < at) return false;
        next.put(p.getUniqueId(), clock + 200 + rng.nextInt(800));
        return at != null;
    }

    /** The nearer the closest hive mob within 16 blocks, the faster the beat: 10 to 50 ticks apart. */
    private void heartbeat(Player p) {
        double nearest = Double.MAX_VALUE;
        Location pl = p.getLocation();
        for (Mob m : p.getWorld().getNearbyEntitiesByType(Mob.class, pl, 16)) {
            if (plugin.manager().isTagged(m)) nearest = Math.min(nearest, m.getLocation().distance(pl));
        }
        if (nearest > 16) return;
        Integer at = nextBeat.get(p.getUniqueId());
        if (at != null && clock < at) return;
        nextBeat.put(p.getUniqueId(), clock + 10 + (int) (nearest * 2.5));
        p.playSound(pl, Sound.ENTITY_WARDEN_HEARTBEAT, (float) (1.0 - nearest / 32.0), 1f);
    }

    /** Whispers and footsteps a few blocks behind where the player looks. */
    private void whisper(Player p) {
        Vector back = p.getLocation().getDirection().setY(0);
        if (back.lengthSquared() > 1.0e-4) back.normalize().multiply(-3);
        Location behind = p.getLocation().add(back);
        p.playSound(behind, Sound.AMBIENT_CAVE, 0.6f, 1.4f + rng.nextFloat() * 0.4f);
        p.playSound(behind, Sound.BLOCK_GRASS_STEP, 0.5f, 0.8f);
    }
}
