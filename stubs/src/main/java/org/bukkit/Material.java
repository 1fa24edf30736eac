// Stands in for the Paper server API: the materials the plug-in and the flat world use, with their
// real hardness; flags: B block, P passable, L liquid, O openable, D door, C container.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(0, "BP"), STONE(1.5f, "B"), GRASS_BLOCK(0.6f, "B"), DIRT(0.5f, "B"), COBBLESTONE(2, "B"),
    MOSSY_COBBLESTONE(2, "B"), DEEPSLATE(3, "B"), NETHERRACK(0.4f, "B"), OAK_PLANKS(2, "B"),
    SNOW_BLOCK(0.2f, "B"), BRICKS(2, "B"), HAY_BLOCK(0.5f, "B"), TNT(0, "B"),
    BEDROCK(-1, "B"), BARRIER(-1, "B"), OBSIDIAN(50, "B"), CRYING_OBSIDIAN(50, "B"),
    REINFORCED_DEEPSLATE(55, "B"), END_PORTAL_FRAME(-1, "B"), STRUCTURE_BLOCK(-1, "B"), BEACON(3, "B"),
    SPAWNER(5, "B"), ANVIL(5, "B"), ENCHANTING_TABLE(5, "B"), RESPAWN_ANCHOR(50, "B"),
    EMERALD_BLOCK(5, "B"), REDSTONE_BLOCK(5, "B"), REDSTONE_LAMP(0.3f, "B"), SCULK_SENSOR(1.5f, "B"),
    LIME_CONCRETE(1.8f, "B"), ORANGE_CONCRETE(1.8f, "B"), RED_CONCRETE(1.8f, "B"), BLACK_WOOL(0.8f, "B"),
    RED_STAINED_GLASS(0.3f, "B"), GRAY_STAINED_GLASS_PANE(0.3f, "B"), SCAFFOLDING(0, "B"), LADDER(0.4f, "B"),
    COBWEB(4, "BP"), REPEATER(0, "B"), COMPARATOR(0, "B"), CREEPER_HEAD(1, "B"), ZOMBIE_HEAD(1, "B"),
    SKELETON_SKULL(1, "B"), LAVA(100, "BPL"),
    OAK_DOOR(3, "BOD"), IRON_DOOR(5, "BOD"), OAK_TRAPDOOR(3, "BO"), OAK_FENCE_GATE(2, "BO"),
    CHEST(2.5f, "BC"), TRAPPED_CHEST(2.5f, "BC"), ENDER_CHEST(22.5f, "B"), BARREL(2.5f, "BC"),
    FURNACE(3.5f, "BC"), BLAST_FURNACE(3.5f, "BC"), SMOKER(3.5f, "BC"),
    AMETHYST_SHARD, ARROW, BONE, BOOK, BOW, CLOCK, COMPASS, DIAMOND, DIAMOND_AXE, DIAMOND_BOOTS,
    DIAMOND_CHESTPLATE, DIAMOND_HELMET, DIAMOND_LEGGINGS, DIAMOND_PICKAXE, DIAMOND_SHOVEL, DIAMOND_SWORD,
    EMERALD, ENDER_EYE, ENDER_PEARL, EXPERIENCE_BOTTLE, FEATHER, FIRE_CHARGE, GLOWSTONE_DUST, GUNPOWDER,
    IRON_AXE, IRON_BOOTS, IRON_CHESTPLATE, IRON_HELMET, IRON_LEGGINGS, IRON_PICKAXE, IRON_SHOVEL,
    IRON_SWORD, LEAD, MAP, NETHERITE_AXE, PAPER, RECOVERY_COMPASS, REDSTONE, ROTTEN_FLESH,
    SHEEP_SPAWN_EGG, SPIDER_EYE, SPYGLASS, SUGAR, TOTEM_OF_UNDYING, WOODEN_PICKAXE, WRITABLE_BOOK;

    private final float hardness;
    private final String flags;

    Material() {
        this(0, "");
    }

    Material(float hardness, String flags) {
        this.hardness = hardness;
        this.flags = flags;
    }

    public float getHardness() { return hardness; }
    public boolean isBlock() { return flags.contains("B"); }
    public boolean isPassable() { return flags.contains("P"); }
    public boolean isLiquid() { return flags.contains("L"); }
    public boolean isOpenable() { return flags.contains("O"); }
    public boolean isContainer() { return flags.contains("C"); }

    public BlockData createBlockData() {
        if (flags.contains("D")) return new BlockData.DoorData(this);
        if (isOpenable()) return new BlockData.OpenableData(this);
        return new BlockData.Data(this);
    }

    /**
     * A null name gives null here, whereas Bukkit's matchMaterial rejects it with an
     * IllegalArgumentException.
     */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        // Only single spaces become underscores, and other non-word characters are kept, whereas
        // Bukkit turns runs of whitespace into underscores and drops non-word characters.
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
