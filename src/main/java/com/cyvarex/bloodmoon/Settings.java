/*
 * Holds every tunable as a public mutable field that reload fills from a Bukkit FileConfiguration,
 * each key read with a default that applies when the key is absent. load builds a fresh instance
 * and reloads it once; calling reload again on an existing instance overwrites every field in
 * place, so every holder of that reference sees the new values. Only intervalNights,
 * nightLengthMinutes and buildBlock are checked; all other values are stored exactly as read,
 * negatives included.
 */
package com.cyvarex.bloodmoon;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * All tunables in one place, reloaded together with the config.
 */
public final class Settings {

    // blood moon
    public int intervalNights;
    public int nightLengthMinutes;
    public double xraySenseRange;
    public int globalMobCap;
    public boolean replaceNaturalSpawns;
    /**
     * HiveMind switches the world to global frenzy once the ticks since its start tick exceed
     * gracePeriodSeconds * 20, so the default of 45 means after more than 900 ticks.
     */
    public int gracePeriodSeconds;
    public int mobCapPerPlayer;
    public int spawnRadiusMin;
    public int spawnRadiusMax;
    /**
     * Spawn weights for the four mob types; the defaults 42 + 16 + 20 + 22 add up to 100, so each
     * default can be read as a percentage, but nothing here requires the configured values to sum
     * to 100.
     */
    public int weightZombie;
    public int weightSkeleton;
    public int weightCreeper;
    public int weightSpider;
    public double speedMultiplier;
    public double damageMultiplier;
    public double followRange;
    public boolean dawnPurge;

    // creeper
    public double wallSenseRange;
    public int creeperExplosionRadius;
    public double breachChance;
    public int breachCooldownTicks;

    // mining
    public boolean miningEnabled;
    public double miningHardnessCap;
    public int maxBlocksPerNight;
    public int minBreakTicks;
    public int ticksPerHardness;
    public boolean restoreBlocks;

    // building
    public boolean buildingEnabled;
    /**
     * After reload this always holds a block material, never null.
     */
    public Material buildBlock;
    public int maxPlacedPerNight;
    public int placeIntervalTicks;

    // movement
    public boolean climbing;
    public boolean ceilings;
    public boolean weepingAngel;

    // doors
    public boolean openDoors;

    // loot
    public double xpMultiplier;
    public double emeraldChance;
    public double diamondChance;
    public double specialDropChance;
    public int survivorXp;

    // ambience
    public boolean redVignette;
    /**
     * MoonDecorator.tick returns without doing anything while this is false, and the default read
     * in reload is false.
     */
    public boolean redMoon;
    public boolean darknessPulses;
    public boolean heartbeat;
    public boolean whispers;

    // retaliation
    public boolean retaliationEnabled;
    public boolean retaliationMoonOnly;
    public double retaliationDamage;
    public double retaliationMoonMult;
    public boolean herdRage;
    public int herdRadius;
    public int retaliationDurationSeconds;

    // pathfinding performance budgets
    public int nodeBudgetPerTick;
    public int maxNodesPerPath;
    public int maxPathRange;
    public int maxActiveBrains;

    public void reload(FileConfiguration c) {
        // Math.max clamps a configured 0 or -3 up to 1; a missing key gives the default 4, and the
        // night length below is clamped the same way.
        intervalNights = Math.max(1, c.getInt("blood-moon.interval-nights", 4));
        nightLengthMinutes = Math.max(1, c.getInt("blood-moon.night-length-minutes", 12));
        xraySenseRange = c.getDouble("blood-moon.xray-sense-range", 80.0);
        globalMobCap = c.getInt("blood-moon.global-mob-cap", 150);
        replaceNaturalSpawns = c.getBoolean("blood-moon.replace-natural-spawns", true);
        gracePeriodSeconds = c.getInt("blood-moon.grace-period-seconds", 45);
        mobCapPerPlayer = c.getInt("blood-moon.mob-cap-per-player", 30);
        spawnRadiusMin = c.getInt("blood-moon.spawn-radius-min", 18);
        spawnRadiusMax = c.getInt("blood-moon.spawn-radius-max", 40);
        weightZombie = c.getInt("blood-moon.weights.zombie", 42);
        weightSkeleton = c.getInt("blood-moon.weights.skeleton", 16);
        weightCreeper = c.getInt("blood-moon.weights.creeper", 20);
        weightSpider = c.getInt("blood-moon.weights.spider", 22);
        speedMultiplier = c.getDouble("blood-moon.buffs.speed-multiplier", 1.45);
        damageMultiplier = c.getDouble("blood-moon.buffs.damage-multiplier", 1.6);
        followRange = c.getDouble("blood-moon.buffs.follow-range", 80.0);
        dawnPurge = c.getBoolean("blood-moon.dawn-purge", true);

        wallSenseRange = c.getDouble("creeper.wall-sense-range", 24.0);
        creeperExplosionRadius = c.getInt("creeper.explosion-radius", 5);
        breachChance = c.getDouble("creeper.breach-chance", 0.65);
        breachCooldownTicks = c.getInt("creeper.breach-cooldown-ticks", 80);

        miningEnabled = c.getBoolean("mining.enabled", true);
        miningHardnessCap = c.getDouble("mining.hardness-cap", 6.0);
        maxBlocksPerNight = c.getInt("mining.max-blocks-per-night", 900);
        minBreakTicks = c.getInt("mining.min-break-ticks", 10);
        ticksPerHardness = c.getInt("mining.ticks-per-hardness", 14);
        // This key and weeping-angel and open-doors are read from the top level of the config, not
        // from under their section names.
        restoreBlocks = c.getBoolean("restore-blocks-at-dawn", false);

        buildingEnabled = c.getBoolean("building.enabled", true);
        // matchMaterial returns null for a name it does not recognise, which the next line checks
        // before calling isBlock.
        Material bb = Material.matchMaterial(c.getString("building.block", "NETHERRACK"));
        // Unknown names and names of materials that are not blocks both fall back to NETHERRACK,
        // so an item-only material such as a sword name ends up as NETHERRACK.
        buildBlock = bb != null && bb.isBlock() ? bb : Material.NETHERRACK;
        maxPlacedPerNight = c.getInt("building.max-placed-per-night", 0);
        placeIntervalTicks = c.getInt("building.place-interval-ticks", 6);

        climbing = c.getBoolean("climbing.enabled", true);
        ceilings = c.getBoolean("climbing.ceilings", true);
        weepingAngel = c.getBoolean("weeping-angel", false);

        openDoors = c.getBoolean("open-doors", true);

        xpMultiplier = c.getDouble("loot.xp-multiplier", 3.0);
        emeraldChance = c.getDouble("loot.emerald-chance", 0.08);
        diamondChance = c.getDouble("loot.diamond-chance", 0.02);
        specialDropChance = c.getDouble("loot.special-drop-chance", 0.35);
        survivorXp = c.getInt("loot.survivor-xp", 120);

        redVignette = c.getBoolean("ambience.red-vignette", true);
        redMoon = c.getBoolean("ambience.red-moon", false);
        darknessPulses = c.getBoolean("ambience.darkness-pulses", true);
        heartbeat = c.getBoolean("ambience.heartbeat", true);
        whispers = c.getBoolean("ambience.whispers", true);

        retaliationEnabled = c.getBoolean("retaliation.enabled", true);
        retaliationMoonOnly = c.getBoolean("retaliation.blood-moon-only", true);
        retaliationDamage = c.getDouble("retaliation.damage", 2.0);
        retaliationMoonMult = c.getDouble("retaliation.blood-moon-damage-multiplier", 2.0);
        herdRage = c.getBoolean("retaliation.herd-rage", true);
        herdRadius = c.getInt("retaliation.herd-radius", 12);
        retaliationDurationSeconds = c.getInt("retaliation.duration-seconds", 25);

        // The pathfinding budgets are read without any lower bound, so a configured 0 or negative
        // value is stored as is.
        nodeBudgetPerTick = c.getInt("pathfinding.node-budget-per-tick", 3500);
        maxNodesPerPath = c.getInt("pathfinding.max-nodes-per-path", 2800);
        maxPathRange = c.getInt("pathfinding.max-path-range", 48);
        maxActiveBrains = c.getInt("pathfinding.max-active-brains", 170);
    }

    /**
     * Equivalent to constructing a Settings and calling reload on it, giving a new instance
     * instead of updating an existing one.
     */
    public static Settings load(FileConfiguration config) {
        Settings s = new Settings();
        s.reload(config);
        return s;
    }
}
