// Stands in for the Paper server API: a click in an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory top, clicked;
    private final int rawSlot, slot;
    private final ClickType click;
    private boolean cancelled;

    /**
     * Every argument is stored as given; Bukkit derives the slot and the clicked inventory from
     * the view and the raw slot.
     */
    public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, int rawSlot, int slot, ClickType click) {
        this.who = who;
        this.top = top;
        this.clicked = clicked;
        this.rawSlot = rawSlot;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return top; }
    public Inventory getClickedInventory() { return clicked; }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
