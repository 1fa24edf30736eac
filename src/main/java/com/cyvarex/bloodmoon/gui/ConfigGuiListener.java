/*
 * Routes inventory events for ConfigGui menus and turns the GUI's action tokens into effects for
 * the player. Clicks and drags inside the menu are cancelled, and clicks in its top 54 slots go to
 * handleClick. A search token parks the GUI in pendingSearch and closes the menu; the player's
 * next chat line is swallowed, becomes the query, and the menu reopens on the main thread. Closing
 * the menu saves config.yml when the GUI reports changes, except for the close that starts a
 * search.
 */
package com.cyvarex.bloodmoon.gui;

import com.cyvarex.bloodmoon.BloodMoonPlugin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public final class ConfigGuiListener implements Listener {

    private final BloodMoonPlugin plugin;
    /**
     * Players waiting to type a search, keyed by UUID; a concurrent map because onChat runs off
     * the main thread.
     */
    private final Map<UUID, ConfigGui> pendingSearch = new ConcurrentHashMap<>();

    public ConfigGuiListener(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof ConfigGui gui)) return;
        e.setCancelled(true); // never let anything leave/enter the menu
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // A null clicked inventory means a click outside the window, and raw slots 54 and up are
        // the player's own inventory, so only top-menu slots reach the GUI, where getSlot equals
        // the raw slot.
        if (e.getClickedInventory() == null || e.getRawSlot() >= 54) return;

        String result = gui.handleClick(e.getSlot(), e.getClick());
        if ("search".equals(result)) {
            // Registered before closeInventory so onClose, fired by that close, sees the pending
            // entry and skips saving.
            pendingSearch.put(p.getUniqueId(), gui);
            p.closeInventory();
            p.sendMessage(Component.text("Type your search in chat, or \"cancel\".", NamedTextColor.AQUA));
        } else if ("close".equals(result)) {
            p.closeInventory();
        } else if (result != null && result.startsWith("msg:")) {
            p.sendMessage(Component.text(result.substring(4), NamedTextColor.GOLD));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory().getHolder() instanceof ConfigGui) e.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof ConfigGui gui)) return;
        if (!(e.getPlayer() instanceof Player p)) return;
        if (pendingSearch.containsKey(p.getUniqueId())) return; // closing on purpose to type a query
        // Edits are written only when the GUI is dirty; a search round-trip defers this to the
        // later close.
        if (gui.isDirty()) {
            plugin.saveConfig();
            p.sendMessage(Component.text("Fourth Night config saved.", NamedTextColor.GREEN));
        }
    }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        // remove makes the capture one-shot: only the first chat message after a search prompt is
        // taken.
        ConfigGui gui = pendingSearch.remove(p.getUniqueId());
        if (gui == null) return;
        e.setCancelled(true);
        String text = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
        // "cancel" in any letter case reopens with the previous view unchanged; an empty message
        // clears the search via setQuery.
        if (!text.equalsIgnoreCase("cancel")) gui.setQuery(text);
        // Reopening is handed to the main thread because this chat event fires asynchronously.
        Bukkit.getScheduler().runTask(plugin, () -> gui.open(p));
    }
}
