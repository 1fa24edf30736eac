// Stands in for the Paper server API: a plug-in scoped key.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(java.util.Locale.ROOT), key);
    }

    @Override
    public String toString() { return namespace + ":" + key; }
}
