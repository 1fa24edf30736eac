// Stands in for the Paper server API: item display flags.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS }
