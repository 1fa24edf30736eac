// Stands in for the Paper server API: a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
