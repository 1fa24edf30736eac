/*
 * Immutable description of one config setting: its path, display data, and type-specific bounds.
 * Instances come only from the four static factories, which fill fields unused by that type with
 * fixed values. ConfigGui reads type to choose how to render and edit the value, and uses matches
 * for search.
 */
package com.cyvarex.bloodmoon.gui;

import java.util.List;

import org.bukkit.Material;

/** One editable setting. Behaviour (get/set) lives in ConfigGui, driven by {@link #type}. */
public final class ConfigOption {

    public enum Type { BOOL, INT, DOUBLE, ENUM }

    /**
     * Key read and written in the plugin's FileConfiguration.
     */
    public final String path;
    public final String label;
    public final String category;
    public final Type type;
    /**
     * min, max and step are used for INT and DOUBLE; bool fixes them at 0, 1, 1 and ofEnum at 0,
     * 0, 0.
     */
    public final double min;
    public final double max;
    public final double step;
    /**
     * Ordered cycle for ENUM options and null for every other type; ConfigGui steps through it by
     * index.
     */
    public final List<String> enumValues;
    public final Material icon;
    public final String description;

    private ConfigOption(String path, String label, String category, Type type,
                         double min, double max, double step, List<String> enumValues,
                         Material icon, String description) {
        this.path = path;
        this.label = label;
        this.category = category;
        this.type = type;
        this.min = min;
        this.max = max;
        this.step = step;
        this.enumValues = enumValues;
        this.icon = icon;
        this.description = description;
    }

    public static ConfigOption bool(String path, String label, String cat, Material icon, String desc) {
        return new ConfigOption(path, label, cat, Type.BOOL, 0, 1, 1, null, icon, desc);
    }

    public static ConfigOption ofInt(String path, String label, String cat, int min, int max, int step, Material icon, String desc) {
        return new ConfigOption(path, label, cat, Type.INT, min, max, step, null, icon, desc);
    }

    public static ConfigOption ofDouble(String path, String label, String cat, double min, double max, double step, Material icon, String desc) {
        return new ConfigOption(path, label, cat, Type.DOUBLE, min, max, step, null, icon, desc);
    }

    public static ConfigOption ofEnum(String path, String label, String cat, List<String> values, Material icon, String desc) {
        // No bounds, since ENUM edits cycle through the values instead.
        return new ConfigOption(path, label, cat, Type.ENUM, 0, 0, 0, values, icon, desc);
    }

    /**
     * Case-insensitive substring test over label, category and path; e.g. "CREEP" matches any
     * option whose path contains creep. The query must be non-null, which the SEARCH view ensures.
     */
    public boolean matches(String query) {
        String q = query.toLowerCase();
        return label.toLowerCase().contains(q) || category.toLowerCase().contains(q) || path.toLowerCase().contains(q);
    }
}
