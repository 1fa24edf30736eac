/*
 * One waypoint of a found path: block position plus movement mode.
 */
package com.cyvarex.bloodmoon.ai.pathfind;

import org.bukkit.util.Vector;

public record PathStep(int x, int y, int z, MoveMode mode) {
    public Vector center() {
        return new Vector(x + 0.5, y, z + 0.5);
    }
}
