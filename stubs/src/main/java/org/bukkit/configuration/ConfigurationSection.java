// Stands in for the Paper server API: a tree of settings addressed by dotted paths. A getter with a
// default gives that default for a missing path; one without falls back to the defaults section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    private Object find(String path) {
        ConfigurationSection s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof ConfigurationSection next)) return null;
            s = next;
        }
        return s.map.get(parts[parts.length - 1]);
    }

    public Object get(String path) {
        Object v = find(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public void set(String path, Object value) {
        ConfigurationSection s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = s.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = new ConfigurationSection();
                s.map.put(parts[i], next);
            }
            s = (ConfigurationSection) next;
        }
        if (value == null) s.map.remove(parts[parts.length - 1]);
        else s.map.put(parts[parts.length - 1], value);
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold the section, this returns the defaults' own section, where
        // Bukkit creates an empty section at that path in this configuration instead.
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** The keys directly under this section (deep listings are not needed here). */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public int getInt(String path) { return getInt(path, get(path) instanceof Number n ? n.intValue() : 0); }
    public int getInt(String path, int def) { return find(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0L; }
    public double getDouble(String path) { return getDouble(path, get(path) instanceof Number n ? n.doubleValue() : 0); }
    public double getDouble(String path, double def) { return find(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, get(path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return find(path) instanceof Boolean b ? b : def; }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public String getString(String path, String def) {
        Object v = find(path);
        return v == null ? def : v.toString();
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every element is turned into text, including nested maps, lists and null; Bukkit's
        // getStringList keeps only strings and primitive values.
        if (get(path) instanceof List<?> l) for (Object o : l) out.add(String.valueOf(o));
        return out;
    }
}
