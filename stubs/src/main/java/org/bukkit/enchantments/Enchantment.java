// Stands in for the Paper server API: the enchantments the plug-in puts on items.
package org.bukkit.enchantments;

public enum Enchantment {
    EFFICIENCY, FIRE_ASPECT, FLAME, FORTUNE, KNOCKBACK, POWER, PROTECTION, PUNCH, SHARPNESS, THORNS, UNBREAKING
}
