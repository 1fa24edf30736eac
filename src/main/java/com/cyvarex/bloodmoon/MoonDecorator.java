package com.cyvarex.bloodmoon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a red moon in the sky for each player.
 *
 * Each player gets one ItemDisplay: a brightness-15 fire charge placed dozens
 * of blocks out from the eye along a circle driven by the world time.
 * Each display is hidden from every player except its owner.
 */
public final class MoonDecorator {

    private final BloodMoonPlugin plugin;
    /**
     * At most one display per player UUID, owned here and removed on every path that drops the
     * entry.
     */
    private final Map<UUID, ItemDisplay> moons = new HashMap<>();

    public MoonDecorator(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick(World w) {
        if (!plugin.settings().redMoon) return;
        for (Player p : w.getPlayers()) {
            ItemDisplay d = moons.get(p.getUniqueId());
            // A display that is gone or sits in another world is removed before a fresh one is
            // spawned.
            if (d == null || !d.isValid() || !d.getWorld().equals(w)) {
                if (d != null) d.remove();
                d = spawn(p, w);
                moons.put(p.getUniqueId(), d);
            }
            position(p, d);
            // personal moon: everyone else never sees it
            for (Player other : w.getPlayers()) {
                // Repeated every tick so players who arrived after the spawn also have it hidden.
                if (!other.equals(p)) other.hideEntity(plugin, d);
            }
        }
        // Covers entries from every world, dropping those whose owner is offline or no longer in
        // the display's world.
        Iterator<Map.Entry<UUID, ItemDisplay>> it = moons.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Player p = plugin.getServer().getPlayer(e.getKey());
            if (p == null || !p.getWorld().equals(e.getValue().getWorld())) {
                e.getValue().remove();
                it.remove();
            }
        }
    }

    private ItemDisplay spawn(Player p, World w) {
        return w.spawn(p.getEyeLocation(), ItemDisplay.class, d -> {
            d.setItemStack(new ItemStack(Material.FIRE_CHARGE));
            d.setBillboard(Display.Billboard.CENTER);
            d.setViewRange(12.0f);
            d.setBrightness(new Display.Brightness(15, 15));
            // Not saved with the chunk, so a restart leaves no stray displays.
            d.setPersistent(false);
            // The client interpolates each teleport over 20 ticks, smoothing the once-per-tick
            // repositioning.
            d.setTeleportDuration(20);
        });
    }

    /**
     * Follow the world time on a circle around the eye so the disc is overhead
     * at midnight; while above the horizon it is pushed farther out and scaled up.
     */
    private void position(Player p, ItemDisplay d) {
        // A world time of 0 to 24000 maps to one full turn. At 18000, theta is 1.5 pi and dir is
        // (0, 1), straight up. At 6000, dir is (0, -1), below the player.
        double theta = 2 * Math.PI * p.getWorld().getTime() / 24000.0;
        Vector dir = new Vector(-Math.cos(theta), -Math.sin(theta), 0);
        // 70 blocks at or below the horizon, up to 140 overhead. The scale follows, from 15.4 to
        // 30.8.
        double dist = 70.0 + 70.0 * Math.max(0, dir.getY());
        Location spot = p.getEyeLocation().add(dir.multiply(dist));
        float scale = (float) (dist * 0.22);
        d.setTransformation(new Transformation(
                new Vector3f(), new Quaternionf(),
                new Vector3f(scale, scale, scale), new Quaternionf()));
        d.teleport(spot);
    }

    public void remove(Player p) {
        ItemDisplay d = moons.remove(p.getUniqueId());
        if (d != null) d.remove();
    }

    /**
     * Only displays currently in w are removed; other worlds keep theirs.
     */
    public void stop(World w) {
        Iterator<Map.Entry<UUID, ItemDisplay>> it = moons.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getValue().getWorld().equals(w)) { e.getValue().remove(); it.remove(); }
        }
    }

    public void stopAll() {
        moons.values().forEach(Entity::remove);
        moons.clear();
    }
}
