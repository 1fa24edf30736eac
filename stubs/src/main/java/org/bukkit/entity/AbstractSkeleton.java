// Stands in for the Paper server API: any skeleton.
package org.bukkit.entity;

public class AbstractSkeleton extends Monster {
    private boolean burns = true;

    public boolean shouldBurnInDay() { return burns; }
    public void setShouldBurnInDay(boolean burns) { this.burns = burns; }
}
