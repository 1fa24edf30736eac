// Stands in for the Paper server API: a mob's own (vanilla) pathfinder.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public interface Pathfinder {
    boolean moveTo(Location loc, double speed);
    boolean moveTo(LivingEntity target, double speed);
    boolean hasPath();
    void stopPathfinding();
}
