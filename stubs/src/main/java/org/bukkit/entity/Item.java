// Stands in for the Paper server API: a dropped item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack item;

    public void setItemStack(ItemStack item) { this.item = item; }
    @Override public double getHeight() { return 0.25; }
}
