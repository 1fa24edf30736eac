/*
 * Drives the config menu through clicks and chat as an op who opens it with /bloodmoon config
 * before each test, checking slot layout, difficulty presets, value stepping and clamping,
 * material cycling, search and save on close. Helper methods read item names and lore as plain
 * text, so the assertions compare against literal strings. Results are checked both in the live
 * settings and in config.yml on disk.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 16: the config menu, with the preset, stepping and search rules it rests on. */
class ConfigMenuTest extends StandInServer {

    Player admin;

    /**
     * Runs before every test, so each test begins on the home page with the menu open.
     */
    @BeforeEach
    void openMenu() {
        admin = server.join("Admin");
        admin.setOp(true);
        admin.performCommand("bloodmoon config");
    }

    /**
     * Plain-text serialization drops colours and styles, so only the visible words are compared.
     */
    private static String text(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /**
     * Assumes an item in the slot; an empty slot would throw rather than return a name.
     */
    private String name(int slot) { return text(admin.getOpenInventory().getItem(slot).getItemMeta().displayName()); }

    private List<String> lore(int slot) {
        return admin.getOpenInventory().getItem(slot).getItemMeta().lore().stream().map(ConfigMenuTest::text).toList();
    }

    @Test
    void homePresetsCategoriesAndSaveOnClose() {
        Inventory home = admin.getOpenInventory();
        assertEquals("Fourth Night", text(home.title()));
        assertEquals("Blood Moon", name(10));
        assertEquals("Pathfinding", name(23));
        assertEquals("4 settings", lore(23).get(0));
        // Slot 40 is the Hard preset, which a fresh install is expected to mark as active.
        assertTrue(lore(40).contains("✔ Active"), "a fresh install is Hard");

        // Slot 38 is the Normal preset; it applies live, setting night length to 10 minutes, and
        // the info item in slot 49 then names the difficulty.
        assertTrue(admin.click(38, ClickType.LEFT));
        assertEquals("Difficulty set to Normal. Applied live.", LifecycleTest.last(admin));
        assertEquals(10, plugin.settings().nightLengthMinutes);
        assertTrue(lore(38).contains("✔ Active"));
        assertEquals("Difficulty: Normal", name(49));

        ItemStack info = home.getItem(49);
        assertTrue(admin.click(49, ClickType.LEFT));
        // Slot 60 lies past the menu's last slot 53, so it is in the player's own inventory; that
        // click must not move anything either.
        assertTrue(admin.click(60, ClickType.LEFT), "the player's own inventory is locked too");
        assertEquals(info, home.getItem(49), "nothing leaves the menu");

        // Slot 53 closes the menu; closing saves, so config.yml on disk must hold the Normal value
        // 10.
        admin.click(53, ClickType.LEFT);
        assertNull(admin.getOpenInventory());
        assertEquals("Fourth Night config saved.", LifecycleTest.last(admin));
        assertEquals(10, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getInt("blood-moon.night-length-minutes"));
    }

    @Test
    void settingsToggleStepWithinTheirRangeAndCycle() {
        // Worked steps for the interval on slot 0: 4 plus 1 is 5, shift adds 5 to give 10, two
        // shift-right steps give 5 and then 0, which is clamped to the minimum of 1.
        admin.click(10, ClickType.LEFT); // Blood Moon
        assertEquals("Interval (nights)", name(0));
        assertEquals("Value: 4", lore(0).get(2));
        admin.click(0, ClickType.LEFT);
        assertEquals(5, plugin.settings().intervalNights);
        admin.click(0, ClickType.SHIFT_LEFT);
        assertEquals(10, plugin.settings().intervalNights, "shift steps by 5");
        admin.click(0, ClickType.SHIFT_RIGHT);
        admin.click(0, ClickType.SHIFT_RIGHT);
        assertEquals(1, plugin.settings().intervalNights, "clamped to the minimum");
        admin.click(3, ClickType.RIGHT); // X-ray sense range 80.0, step 4.0
        assertEquals(76.0, plugin.getConfig().getDouble("blood-moon.xray-sense-range"));
        admin.click(8, ClickType.LEFT);
        assertFalse(plugin.settings().replaceNaturalSpawns);
        assertEquals("Value: OFF", lore(8).get(2));

        admin.click(45, ClickType.LEFT); // Back
        // One setting changed away from any preset shows the difficulty as Custom.
        assertEquals("Difficulty: Custom", name(49), "a single change is Custom");
        admin.click(14, ClickType.LEFT); // Building
        // On the Building page slot 1 cycles the build material; stepping back from the first
        // entry wraps to the last, and stepping forward from it wraps to the first.
        admin.click(1, ClickType.RIGHT);
        assertEquals(Material.SNOW_BLOCK, plugin.settings().buildBlock, "right-click wraps to the last");
        admin.click(1, ClickType.LEFT);
        assertEquals(Material.NETHERRACK, plugin.settings().buildBlock, "left-click wraps to the first");
    }

    @Test
    void searchAsksInChatAndRightClickClearsIt() {
        // Search closes the menu to ask in chat, and the prompt must not be the save message.
        admin.click(47, ClickType.LEFT);
        assertNull(admin.getOpenInventory());
        assertEquals("Type your search in chat, or \"cancel\".", LifecycleTest.last(admin));
        assertFalse(LifecycleTest.last(admin).contains("saved"));
        admin.chat("cancel");
        // A tick is run after each chat reply so the menu's reaction to it can take effect before
        // the view is checked.
        server.tick();
        assertEquals("Blood Moon", name(10), "cancel keeps the view");

        admin.click(47, ClickType.LEFT);
        admin.chat("hardness");
        server.tick();
        // "hardness" matches exactly two settings, placed in slots 0 and 1, so slot 2 stays empty.
        assertEquals("Hardness cap", name(0));
        assertEquals("Search results", name(49));
        assertEquals("Ticks per hardness", name(1));
        assertNull(admin.getOpenInventory().getItem(2));
        // Right-clicking the search slot clears the search and returns to the home page without
        // closing the menu.
        admin.click(47, ClickType.RIGHT);
        assertEquals("Blood Moon", name(10), "right-click clears the search");
        assertNotNull(admin.getOpenInventory());
    }
}
