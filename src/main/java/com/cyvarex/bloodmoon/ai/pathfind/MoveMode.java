package com.cyvarex.bloodmoon.ai.pathfind;

/** What kind of traversal the node being entered requires / uses. */
public enum MoveMode {
    /**
     * Each node gets exactly one mode, from the first matching check in PathRequest.classify.
     */
    GROUND, SWIM, CLIMB, CEILING, AIR
}
