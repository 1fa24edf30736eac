// Stands in for the Paper server API: the game rules the plug-in reads and sets.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", true);

    private final String name;
    private final T initial;

    private GameRule(String name, T initial) {
        this.name = name;
        this.initial = initial;
    }

    public String getName() { return name; }
    T initial() { return initial; }
}
