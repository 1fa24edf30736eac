// Stands in for the Paper server API: items dragged over an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event implements Cancellable {
    private final Inventory top;
    private boolean cancelled;

    public InventoryDragEvent(Inventory top) { this.top = top; }

    public Inventory getInventory() { return top; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
