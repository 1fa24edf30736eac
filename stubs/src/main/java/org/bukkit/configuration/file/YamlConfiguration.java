// Stands in for the Paper server API: settings kept as YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration, as on the real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try {
            c.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e);
        }
        return c;
    }

    public static YamlConfiguration load(InputStream in) throws IOException {
        YamlConfiguration c = new YamlConfiguration();
        c.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        return c;
    }

    /**
     * Unlike Bukkit, this declares no InvalidConfigurationException, so SnakeYAML parse errors
     * come out as unchecked exceptions.
     */
    public void loadFromString(String yaml) {
        map.clear();
        Object root = new Yaml().load(yaml);
        // A root that is not a mapping, such as a list or a scalar, quietly leaves the
        // configuration empty here, whereas Bukkit throws InvalidConfigurationException.
        if (root instanceof Map<?, ?> m) fill(this, m);
    }

    private static void fill(ConfigurationSection s, Map<?, ?> m) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> sub) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, sub);
                s.set(String.valueOf(e.getKey()), child);
            } else {
                s.set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    private static Map<String, Object> plain(ConfigurationSection s) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : s.getKeys(false)) {
            out.put(k, s.get(k) instanceof ConfigurationSection c ? plain(c) : s.get(k));
        }
        return out;
    }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(o).dump(plain(this));
    }
}
