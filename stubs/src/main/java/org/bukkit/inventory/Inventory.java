// Stands in for the Paper server API: a fixed number of item slots.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public Component title() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * The stack itself is stored, not a copy as the server's inventories keep.
     */
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }
}
