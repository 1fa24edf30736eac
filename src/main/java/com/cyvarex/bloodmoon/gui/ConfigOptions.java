/*
 * Builds one fixed, ordered list of ConfigOption entries in the static initializer, which runs
 * once when the class is first loaded. Each registration passes a dotted configuration key, a
 * display label, one of the category constants, bounds or choices, an item, and a short hint.
 * Callers read the whole list through all(). They get the distinct category names, in
 * first-appearance order, through categories(). Presets writes many of these same keys, so a key
 * renamed here must be renamed there as well.
 */
package com.cyvarex.bloodmoon.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

/**
 * The full schema of exposed tunables, grouped by category.
 */
public final class ConfigOptions {

    /**
     * These names serve as both display text and grouping keys. categories() compares them by
     * equality, so two constants with identical text would merge into one group. The order
     * categories come out in is set by where each first appears among the registrations, not by
     * the order declared here.
     */
    public static final String CAT_MOON = "Blood Moon";
    public static final String CAT_COMBAT = "Combat & Buffs";
    public static final String CAT_CREEPER = "Creepers";
    public static final String CAT_MINING = "Mining";
    public static final String CAT_BUILDING = "Building";
    public static final String CAT_MOVEMENT = "Movement & AI";
    public static final String CAT_LOOT = "Loot";
    public static final String CAT_AMBIENCE = "Ambience";
    public static final String CAT_RETAL = "Retaliation";
    public static final String CAT_PATH = "Pathfinding";

    /**
     * Backing list in registration order. all() returns this same instance, so the order of the
     * add calls below is the order every caller sees.
     */
    private static final List<ConfigOption> ALL = new ArrayList<>();

    static {
        // ---- Blood Moon core ----
        add(ConfigOption.ofInt("blood-moon.interval-nights", "Interval (nights)", CAT_MOON,
                1, 30, 1, Material.CLOCK, "A blood moon rises every N nights."));
        add(ConfigOption.ofInt("blood-moon.night-length-minutes", "Night length (min)", CAT_MOON,
                1, 60, 1, Material.RECOVERY_COMPASS, "Real minutes a blood moon night lasts."));
        // Judging by the values across all calls, the three numbers after the category in ofInt
        // and ofDouble follow a low, high, increment pattern. Here the grace period spans 0 to 300
        // in fives.
        add(ConfigOption.ofInt("blood-moon.grace-period-seconds", "Grace period (s)", CAT_MOON,
                0, 300, 5, Material.FEATHER, "Silent stalking time before the frenzy."));
        add(ConfigOption.ofDouble("blood-moon.xray-sense-range", "X-ray sense range", CAT_MOON,
                8.0, 128.0, 4.0, Material.ENDER_EYE, "How far mobs sense you through walls."));
        add(ConfigOption.ofInt("blood-moon.mob-cap-per-player", "Mob cap / player", CAT_MOON,
                4, 60, 2, Material.ZOMBIE_HEAD, "Target hive mobs kept around each player."));
        add(ConfigOption.ofInt("blood-moon.global-mob-cap", "Global mob cap", CAT_MOON,
                10, 300, 10, Material.SKELETON_SKULL, "Hard ceiling on hive mobs per world."));
        add(ConfigOption.ofInt("blood-moon.spawn-radius-min", "Spawn radius min", CAT_MOON,
                8, 64, 2, Material.COBBLESTONE, "Nearest a mob spawns to you."));
        // Min and max radius are bounded independently, 8 to 64 and 16 to 96, and the two ranges
        // overlap between 16 and 64. The schema alone therefore does not order them. Every preset
        // sets min below max, such as 20 and 44 for NORMAL.
        add(ConfigOption.ofInt("blood-moon.spawn-radius-max", "Spawn radius max", CAT_MOON,
                16, 96, 2, Material.MOSSY_COBBLESTONE, "Farthest a mob spawns from you."));
        add(ConfigOption.bool("blood-moon.replace-natural-spawns", "Replace natural spawns", CAT_MOON,
                Material.SPAWNER, "Cancel random spawns so caves don't pile up."));
        add(ConfigOption.bool("blood-moon.dawn-purge", "Dawn purge", CAT_MOON,
                Material.TOTEM_OF_UNDYING, "Every dawn dissolves all monsters."));
        // ---- Weights ----
        add(ConfigOption.ofInt("blood-moon.weights.zombie", "Weight: Zombie", CAT_MOON,
                0, 100, 1, Material.ROTTEN_FLESH, "Spawn share of zombies."));
        // The weights share the Blood Moon category instead of having their own group, and each is
        // bounded 0 to 100 on its own. In every preset the four add up to 100 (NORMAL: 46 + 12 +
        // 18 + 24), although the bounds do not require it.
        add(ConfigOption.ofInt("blood-moon.weights.skeleton", "Weight: Skeleton", CAT_MOON,
                0, 100, 1, Material.BONE, "Spawn share of skeletons."));
        add(ConfigOption.ofInt("blood-moon.weights.creeper", "Weight: Creeper", CAT_MOON,
                0, 100, 1, Material.GUNPOWDER, "Spawn share of creepers."));
        add(ConfigOption.ofInt("blood-moon.weights.spider", "Weight: Spider", CAT_MOON,
                0, 100, 1, Material.SPIDER_EYE, "Spawn share of spiders."));

        // ---- Buffs ----
        add(ConfigOption.ofDouble("blood-moon.buffs.speed-multiplier", "Speed multiplier", CAT_COMBAT,
                1.0, 3.0, 0.05, Material.SUGAR, "Movement speed of the horde."));
        add(ConfigOption.ofDouble("blood-moon.buffs.damage-multiplier", "Damage multiplier", CAT_COMBAT,
                1.0, 3.0, 0.05, Material.IRON_SWORD, "Attack damage of the horde."));
        add(ConfigOption.ofDouble("blood-moon.buffs.follow-range", "Follow range", CAT_COMBAT,
                16.0, 128.0, 4.0, Material.COMPASS, "How far mobs chase once aggroed."));

        // ---- Creepers ----
        add(ConfigOption.ofDouble("creeper.wall-sense-range", "Wall-sense range", CAT_CREEPER,
                4.0, 64.0, 2.0, Material.CREEPER_HEAD, "Range creepers feel you through walls."));
        add(ConfigOption.ofInt("creeper.explosion-radius", "Explosion radius", CAT_CREEPER,
                1, 8, 1, Material.TNT, "Blast size of a hive creeper."));
        // Chance options use 0.0 to 1.0 in steps of 0.05, so the preset values 0.50, 0.65 and 0.85
        // all land on step values.
        add(ConfigOption.ofDouble("creeper.breach-chance", "Breach chance", CAT_CREEPER,
                0.0, 1.0, 0.05, Material.FIRE_CHARGE, "Odds a creeper blows a wall to reach you."));
        add(ConfigOption.ofInt("creeper.breach-cooldown-ticks", "Breach cooldown (ticks)", CAT_CREEPER,
                20, 400, 20, Material.CLOCK, "Delay between breach attempts."));

        // ---- Mining ----
        add(ConfigOption.bool("mining.enabled", "Mining enabled", CAT_MINING,
                Material.IRON_PICKAXE, "Zombies dig through walls to reach you."));
        add(ConfigOption.ofDouble("mining.hardness-cap", "Hardness cap", CAT_MINING,
                0.0, 50.0, 0.5, Material.DEEPSLATE, "Hardest block they'll mine (stone = 1.5)."));
        // Per the hint, 0 means unlimited, so switching mining off goes through the mining.enabled
        // toggle rather than this budget. The presets use 500, 900 and 1600.
        add(ConfigOption.ofInt("mining.max-blocks-per-night", "Max mined / night", CAT_MINING,
                0, 2000, 50, Material.DIRT, "Nightly demolition budget (0 = unlimited)."));
        add(ConfigOption.ofInt("mining.min-break-ticks", "Min break ticks", CAT_MINING,
                1, 100, 1, Material.WOODEN_PICKAXE, "Fastest a block can be mined."));
        add(ConfigOption.ofInt("mining.ticks-per-hardness", "Ticks per hardness", CAT_MINING,
                1, 60, 1, Material.STONE, "Dig time scaling by hardness."));
        // This key has no mining prefix yet sits in the Mining group. Grouping comes only from the
        // category constant passed, never from the key path. The same holds for weeping-angel and
        // open-doors below.
        add(ConfigOption.bool("restore-blocks-at-dawn", "Restore blocks at dawn", CAT_MINING,
                Material.STRUCTURE_BLOCK, "Heal all damage when the sun rises."));

        // ---- Building ----
        add(ConfigOption.bool("building.enabled", "Building enabled", CAT_BUILDING,
                Material.SCAFFOLDING, "Mobs pillar up and bridge to reach you."));
        // The scaffold choices are material names held as plain strings. The Material argument
        // sits in the position the other options use for their item, and here it equals the first
        // choice.
        add(ConfigOption.ofEnum("building.block", "Scaffold block", CAT_BUILDING,
                List.of("NETHERRACK", "COBBLESTONE", "DIRT", "STONE", "OAK_PLANKS", "SNOW_BLOCK"),
                Material.NETHERRACK, "Block the horde builds with."));
        // All three presets set 0 here, the value the hint marks as unlimited.
        add(ConfigOption.ofInt("building.max-placed-per-night", "Max placed / night", CAT_BUILDING,
                0, 2000, 50, Material.BRICKS, "Nightly construction budget (0 = unlimited)."));
        add(ConfigOption.ofInt("building.place-interval-ticks", "Place interval (ticks)", CAT_BUILDING,
                1, 40, 1, Material.CLOCK, "Delay between placed blocks."));

        // ---- Movement ----
        add(ConfigOption.bool("climbing.enabled", "Climbing", CAT_MOVEMENT,
                Material.LADDER, "Mobs climb walls."));
        add(ConfigOption.bool("climbing.ceilings", "Ceiling crawling", CAT_MOVEMENT,
                Material.COBWEB, "Mobs crawl ceilings and drop on you."));
        add(ConfigOption.bool("weeping-angel", "Weeping angel", CAT_MOVEMENT,
                Material.ENDER_PEARL, "Mobs freeze while you look at them (stalking)."));
        add(ConfigOption.bool("open-doors", "Open doors", CAT_MOVEMENT,
                Material.OAK_DOOR, "Mobs open doors, iron ones included."));

        // ---- Loot ----
        add(ConfigOption.ofDouble("loot.xp-multiplier", "XP multiplier", CAT_LOOT,
                1.0, 10.0, 0.5, Material.EXPERIENCE_BOTTLE, "XP from hive-mob kills."));
        add(ConfigOption.ofDouble("loot.special-drop-chance", "Gear drop chance", CAT_LOOT,
                0.0, 1.0, 0.05, Material.DIAMOND_CHESTPLATE, "Chance of enchanted gear per kill."));
        add(ConfigOption.ofDouble("loot.emerald-chance", "Emerald chance", CAT_LOOT,
                0.0, 1.0, 0.01, Material.EMERALD, "Chance of an emerald per kill."));
        add(ConfigOption.ofDouble("loot.diamond-chance", "Diamond chance", CAT_LOOT,
                0.0, 1.0, 0.01, Material.DIAMOND, "Chance of a diamond per kill."));
        add(ConfigOption.ofInt("loot.survivor-xp", "Survivor XP", CAT_LOOT,
                0, 1000, 10, Material.GLOWSTONE_DUST, "XP for surviving until dawn."));

        // ---- Ambience ----
        add(ConfigOption.bool("ambience.red-vignette", "Red vignette", CAT_AMBIENCE,
                Material.REDSTONE, "Red screen edges during the moon."));
        add(ConfigOption.bool("ambience.red-moon", "Red moon overlay", CAT_AMBIENCE,
                Material.RED_STAINED_GLASS, "Tint the actual moon blood-red."));
        add(ConfigOption.bool("ambience.darkness-pulses", "Darkness pulses", CAT_AMBIENCE,
                Material.BLACK_WOOL, "The moon occasionally blinks you dark."));
        add(ConfigOption.bool("ambience.heartbeat", "Heartbeat", CAT_AMBIENCE,
                Material.REDSTONE_BLOCK, "Heartbeat as the horde closes in."));
        add(ConfigOption.bool("ambience.whispers", "Whispers", CAT_AMBIENCE,
                Material.SCULK_SENSOR, "Whispers and footsteps behind you."));

        // ---- Retaliation ----
        add(ConfigOption.bool("retaliation.enabled", "Retaliation enabled", CAT_RETAL,
                Material.SHEEP_SPAWN_EGG, "Animals fight back when hit."));
        add(ConfigOption.bool("retaliation.blood-moon-only", "Blood moon only", CAT_RETAL,
                Material.CLOCK, "Only during blood moons."));
        add(ConfigOption.ofDouble("retaliation.damage", "Retaliation damage", CAT_RETAL,
                0.0, 20.0, 0.5, Material.IRON_AXE, "Base damage animals deal back."));
        add(ConfigOption.ofDouble("retaliation.blood-moon-damage-multiplier", "Moon damage x",
                CAT_RETAL, 1.0, 5.0, 0.5, Material.NETHERITE_AXE, "Damage multiplier during a moon."));
        add(ConfigOption.bool("retaliation.herd-rage", "Herd rage", CAT_RETAL,
                Material.LEAD, "The whole flock joins the grudge."));
        // A radius of 0 is allowed, so herd rage can be configured to reach no neighbours even
        // while its toggle is on.
        add(ConfigOption.ofInt("retaliation.herd-radius", "Herd radius", CAT_RETAL,
                0, 32, 1, Material.HAY_BLOCK, "How far herd rage spreads."));
        add(ConfigOption.ofInt("retaliation.duration-seconds", "Grudge duration (s)", CAT_RETAL,
                0, 120, 5, Material.CLOCK, "How long animals stay angry."));

        // ---- Pathfinding ----
        add(ConfigOption.ofInt("pathfinding.node-budget-per-tick", "Node budget / tick", CAT_PATH,
                500, 10000, 250, Material.REPEATER, "Shared A* work per tick (perf)."));
        add(ConfigOption.ofInt("pathfinding.max-nodes-per-path", "Max nodes / path", CAT_PATH,
                500, 8000, 100, Material.COMPARATOR, "Ceiling on a single path search."));
        add(ConfigOption.ofInt("pathfinding.max-path-range", "Max path range", CAT_PATH,
                8, 96, 4, Material.MAP, "How far a mob will plan a route."));
        add(ConfigOption.ofInt("pathfinding.max-active-brains", "Max active brains", CAT_PATH,
                10, 300, 10, Material.REDSTONE_LAMP, "Mobs running full 3D AI at once (perf)."));
    }

    /**
     * Only the static initializer calls this. Class initialization completes before any other
     * static method of the class runs, so all() and categories() always see the full list.
     */
    private static void add(ConfigOption o) {
        ALL.add(o);
    }

    /**
     * Returns the shared backing list itself, in registration order, rather than a per-call copy.
     */
    public static List<ConfigOption> all() {
        return ALL;
    }

    /**
     * Gathers each option's category into a LinkedHashSet, which drops repeats while keeping
     * first-seen order, then copies the result into a new list on every call. With the current
     * registrations this yields all ten constants in declaration order, beginning with Blood Moon,
     * Combat & Buffs and Creepers.
     */
    public static List<String> categories() {
        Set<String> cats = new LinkedHashSet<>();
        for (ConfigOption o : ALL) {
            cats.add(o.category);
        }
        return new ArrayList<>(cats);
    }
}
