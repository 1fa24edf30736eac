// Stands in for the Paper server API: Animals.
package org.bukkit.entity;

public class Animals extends Mob implements Ageable {
    public boolean isAdult() { return true; }
}
