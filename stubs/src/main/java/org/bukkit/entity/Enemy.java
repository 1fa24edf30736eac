// Stands in for the Paper server API: marks a kind of entity.
package org.bukkit.entity;

public interface Enemy {
}
