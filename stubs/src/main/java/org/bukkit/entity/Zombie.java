// Stands in for the Paper server API: a zombie.
package org.bukkit.entity;

public class Zombie extends Monster implements Ageable {
    private boolean burns = true;

    @Override public boolean isAdult() { return true; }
    public boolean shouldBurnInDay() { return burns; }
    public void setShouldBurnInDay(boolean burns) { this.burns = burns; }
}
