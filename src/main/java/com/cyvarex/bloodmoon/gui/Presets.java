/*
 * Maps each of three difficulty levels to a fixed bundle of configuration values. It moves those
 * bundles into and out of a Bukkit FileConfiguration. values builds a fresh ordered map per call,
 * apply writes every entry of it into the configuration, and current reads the configuration back
 * to report which level, if any, matches on every key. All three bundles set the same 26 keys in
 * the same order. Each key is also registered in ConfigOptions, with values inside the ranges
 * declared there.
 */
package com.cyvarex.bloodmoon.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/** Canned config bundles: pick a difficulty, apply its values to a configuration. */
public final class Presets {

    /**
     * Declaration order matters, because current tests NORMAL, then HARD, then NIGHTMARE and
     * returns the first full match.
     */
    public enum Level { NORMAL, HARD, NIGHTMARE }

    private Presets() {
    }

    /** Config values for a preset (only covers preset-relevant keys). */
    public static Map<String, Object> values(Level level) {
        // A new map is built on each call, so callers can alter the result without affecting later
        // calls. LinkedHashMap keeps the put order, which is the order apply writes keys in. Whole
        // numbers box to Integer and decimals such as 1.30 to Double, and current relies on that
        // split to choose how it compares.
        Map<String, Object> map = new LinkedHashMap<>();
        // The arrow cases cover all three constants. A null level makes the enum switch throw
        // NullPointerException.
        switch (level) {
            case NORMAL -> {
                map.put("blood-moon.night-length-minutes", 10);
                map.put("blood-moon.grace-period-seconds", 90);
                map.put("blood-moon.mob-cap-per-player", 22);
                map.put("blood-moon.global-mob-cap", 100);
                map.put("blood-moon.spawn-radius-min", 20);
                map.put("blood-moon.spawn-radius-max", 44);
                map.put("blood-moon.xray-sense-range", 64.0);
                map.put("blood-moon.buffs.speed-multiplier", 1.30);
                map.put("blood-moon.buffs.damage-multiplier", 1.35);
                map.put("blood-moon.buffs.follow-range", 64.0);
                // Each level's four weights sum to 100: 46+12+18+24, 42+16+20+22 and 38+18+24+20.
                map.put("blood-moon.weights.zombie", 46);
                map.put("blood-moon.weights.skeleton", 12);
                map.put("blood-moon.weights.creeper", 18);
                map.put("blood-moon.weights.spider", 24);
                map.put("creeper.breach-chance", 0.50);
                map.put("creeper.breach-cooldown-ticks", 100);
                map.put("creeper.explosion-radius", 4);
                map.put("mining.hardness-cap", 3.0);
                map.put("mining.max-blocks-per-night", 500);
                map.put("mining.min-break-ticks", 15);
                map.put("mining.ticks-per-hardness", 22);
                // This is 0 for every level, so only the place interval (10, 6, then 4 ticks) sets
                // the levels' building pace apart.
                map.put("building.max-placed-per-night", 0);
                map.put("building.place-interval-ticks", 10);
                map.put("pathfinding.node-budget-per-tick", 2500);
                map.put("pathfinding.max-nodes-per-path", 2600);
                map.put("pathfinding.max-active-brains", 120);
            }
            case HARD -> {
                map.put("blood-moon.night-length-minutes", 12);
                map.put("blood-moon.grace-period-seconds", 45);
                map.put("blood-moon.mob-cap-per-player", 30);
                map.put("blood-moon.global-mob-cap", 150);
                map.put("blood-moon.spawn-radius-min", 18);
                map.put("blood-moon.spawn-radius-max", 40);
                map.put("blood-moon.xray-sense-range", 80.0);
                map.put("blood-moon.buffs.speed-multiplier", 1.45);
                map.put("blood-moon.buffs.damage-multiplier", 1.60);
                map.put("blood-moon.buffs.follow-range", 80.0);
                map.put("blood-moon.weights.zombie", 42);
                map.put("blood-moon.weights.skeleton", 16);
                map.put("blood-moon.weights.creeper", 20);
                map.put("blood-moon.weights.spider", 22);
                map.put("creeper.breach-chance", 0.65);
                map.put("creeper.breach-cooldown-ticks", 80);
                map.put("creeper.explosion-radius", 5);
                map.put("mining.hardness-cap", 6.0);
                map.put("mining.max-blocks-per-night", 900);
                map.put("mining.min-break-ticks", 10);
                map.put("mining.ticks-per-hardness", 14);
                map.put("building.max-placed-per-night", 0);
                map.put("building.place-interval-ticks", 6);
                map.put("pathfinding.node-budget-per-tick", 3500);
                map.put("pathfinding.max-nodes-per-path", 2800);
                map.put("pathfinding.max-active-brains", 170);
            }
            case NIGHTMARE -> {
                map.put("blood-moon.night-length-minutes", 15);
                map.put("blood-moon.grace-period-seconds", 20);
                map.put("blood-moon.mob-cap-per-player", 40);
                map.put("blood-moon.global-mob-cap", 220);
                map.put("blood-moon.spawn-radius-min", 16);
                map.put("blood-moon.spawn-radius-max", 36);
                map.put("blood-moon.xray-sense-range", 96.0);
                map.put("blood-moon.buffs.speed-multiplier", 1.60);
                map.put("blood-moon.buffs.damage-multiplier", 2.00);
                map.put("blood-moon.buffs.follow-range", 96.0);
                map.put("blood-moon.weights.zombie", 38);
                map.put("blood-moon.weights.skeleton", 18);
                map.put("blood-moon.weights.creeper", 24);
                map.put("blood-moon.weights.spider", 20);
                map.put("creeper.breach-chance", 0.85);
                map.put("creeper.breach-cooldown-ticks", 60);
                map.put("creeper.explosion-radius", 6);
                map.put("mining.hardness-cap", 12.0);
                map.put("mining.max-blocks-per-night", 1600);
                map.put("mining.min-break-ticks", 6);
                map.put("mining.ticks-per-hardness", 9);
                map.put("building.max-placed-per-night", 0);
                map.put("building.place-interval-ticks", 4);
                map.put("pathfinding.node-budget-per-tick", 5000);
                map.put("pathfinding.max-nodes-per-path", 3000);
                map.put("pathfinding.max-active-brains", 240);
            }
        }
        return map;
    }

    /**
     * Calls set for each preset key in map order, overwriting existing values and leaving keys
     * outside the preset as they were. Nothing is saved to a file here, so persisting is left to
     * the caller.
     */
    public static void apply(FileConfiguration cfg, Level level) {
        values(level).forEach(cfg::set);
    }

    /**
     * Tries each level in enum order. Integer entries must equal getInt exactly, and Double
     * entries may differ from getDouble by at most 1e-6: a stored 1.3000001 still matches NORMAL's
     * 1.30, but 1.31 does not. Example: NORMAL with grace period 95 instead of 90 fails on that
     * key, while HARD and NIGHTMARE both fail on night length, so the result is null.
     */
    public static Level current(FileConfiguration cfg) {
        for (Level l : Level.values()) {
            boolean match = true;
            // The break leaves only the inner loop at the first mismatch. match stays false, so
            // the outer loop moves on to the next level.
            for (Map.Entry<String, Object> e : values(l).entrySet()) {
                Object want = e.getValue();
                // A value that is neither Integer nor Double would skip both checks and count as
                // matching. Every value the three bundles hold is one of those two types.
                if (want instanceof Integer) {
                    if (cfg.getInt(e.getKey()) != (int) want) {
                        match = false;
                        break;
                    }
                } else if (want instanceof Double) {
                    if (Math.abs(cfg.getDouble(e.getKey()) - (double) want) > 1e-6) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                return l;
            }
        }
        // Reached only when every level disagreed with the configuration on at least one key.
        return null;
    }
}
