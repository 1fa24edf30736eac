// Stands in for the Paper server API: a spider, one block tall.
package org.bukkit.entity;

public class Spider extends Monster {
    @Override public double getHeight() { return 0.9; }
    @Override public double getEyeHeight() { return 0.65; }
}
