/*
 * Builds and drives one 54-slot admin menu whose contents are redrawn from scratch by render()
 * according to the current view, category, search query and page. Clicks arrive through
 * handleClick. It changes that state or the plugin's live FileConfiguration, re-renders in place,
 * and returns a short token that tells the listener whether to close the menu, prompt for a chat
 * search, or show a message. Each preset or value edit calls plugin.applySettings() at once and
 * sets the dirty flag, while writing config.yml is left to whatever checks isDirty() on close.
 * setQuery must run before open() for a typed search to take effect.
 */
package com.cyvarex.bloodmoon.gui;

import com.cyvarex.bloodmoon.BloodMoonPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Admin config GUI: difficulty presets, a category menu, a searchable
 * settings browser with editable value widgets, SAVE/CLOSE controls.
 */
public final class ConfigGui implements InventoryHolder {

    /**
     * HOME shows the category grid and presets; CATEGORY lists the options whose category equals
     * the category field; SEARCH lists options matching query, which setQuery keeps non-null in
     * that view.
     */
    private enum View { HOME, CATEGORY, SEARCH }

    /**
     * Two rows of five centre slots; categories past the tenth get no button, and handleHomeClick
     * ignores slots whose index has no category.
     */
    private static final int[] CAT_SLOTS = {10, 11, 12, 13, 14, 19, 20, 21, 22, 23};
    private static final int SLOT_PRESET_NORMAL = 38;
    private static final int SLOT_PRESET_HARD = 40;
    private static final int SLOT_PRESET_NIGHTMARE = 42;

    private static final int SLOT_BACK = 45;
    private static final int SLOT_SEARCH = 47;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_PAGE_PREV = 50;
    private static final int SLOT_PAGE_NEXT = 51;
    private static final int SLOT_CLOSE = 53;
    /**
     * Options fill slots 0–44 (five rows), leaving the bottom row 45–53 for controls, so SLOT_BACK
     * is the first control slot and handleListClick splits on slot < PAGE_SIZE.
     */
    private static final int PAGE_SIZE = 45;

    /**
     * Insertion-ordered icon per category key; a category missing here falls back to a book in
     * renderHome.
     */
    private static final Map<String, Material> CAT_ICONS = new LinkedHashMap<>();
    static {
        CAT_ICONS.put(ConfigOptions.CAT_MOON, Material.CLOCK);
        CAT_ICONS.put(ConfigOptions.CAT_COMBAT, Material.IRON_SWORD);
        CAT_ICONS.put(ConfigOptions.CAT_CREEPER, Material.CREEPER_HEAD);
        CAT_ICONS.put(ConfigOptions.CAT_MINING, Material.IRON_PICKAXE);
        CAT_ICONS.put(ConfigOptions.CAT_BUILDING, Material.SCAFFOLDING);
        CAT_ICONS.put(ConfigOptions.CAT_MOVEMENT, Material.LADDER);
        CAT_ICONS.put(ConfigOptions.CAT_LOOT, Material.DIAMOND);
        CAT_ICONS.put(ConfigOptions.CAT_AMBIENCE, Material.AMETHYST_SHARD);
        CAT_ICONS.put(ConfigOptions.CAT_RETAL, Material.SHEEP_SPAWN_EGG);
        CAT_ICONS.put(ConfigOptions.CAT_PATH, Material.REDSTONE);
    }

    private final BloodMoonPlugin plugin;
    /**
     * Fixed at construction; its order decides which CAT_SLOTS entry each category takes, and both
     * rendering and home clicks index into it.
     */
    private final List<String> categories;

    private Inventory inventory;
    private View view = View.HOME;
    private String category;
    private String query;
    private int page;
    /**
     * Set by any preset or value change; the listener saves config.yml on close only when this is
     * true.
     */
    private boolean dirty;

    public ConfigGui(BloodMoonPlugin plugin) {
        this.plugin = plugin;
        this.categories = ConfigOptions.categories();
    }

    @Override
    public @NotNull Inventory getInventory() {
        // Created lazily and then reused, so every render repaints the same object and its holder
        // stays this GUI, which is how the listener recognises clicks.
        if (inventory == null) {
            inventory = Bukkit.createInventory(this, 54,
                    Component.text("Fourth Night", NamedTextColor.DARK_RED, TextDecoration.BOLD));
        }
        return inventory;
    }

    /**
     * Renders before opening so the player sees current config values rather than the last drawn
     * state.
     */
    public void open(Player p) {
        render();
        p.openInventory(getInventory());
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setQuery(String q) {
        // Blank or null input clears the search and returns to HOME; e.g. "  loot " becomes "loot"
        // and switches to SEARCH at page 0.
        this.query = (q == null || q.isBlank()) ? null : q.trim();
        this.view = this.query == null ? View.HOME : View.SEARCH;
        this.page = 0;
    }

    public void render() {
        Inventory inv = getInventory();
        // Clearing first matters for list views, where slots past the last option are left empty
        // instead of keeping old items.
        inv.clear();
        if (view == View.HOME) {
            renderHome(inv);
        } else {
            renderList(inv);
        }
    }

    private void renderHome(Inventory inv) {
        // Fill every slot so unused home slots show as inert panes; the buttons below overwrite
        // specific ones.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler());

        for (int i = 0; i < categories.size() && i < CAT_SLOTS.length; i++) {
            String cat = categories.get(i);
            int count = 0;
            // Counts are recomputed from ConfigOptions.all() on each render with a full scan per
            // category.
            for (ConfigOption o : ConfigOptions.all()) if (o.category.equals(cat)) count++;
            inv.setItem(CAT_SLOTS[i], button(CAT_ICONS.getOrDefault(cat, Material.BOOK),
                    cat, count + " settings", "Click to open"));
        }

        // A null level means the config matches no preset, shown as Custom and with no preset
        // glowing.
        Presets.Level cur = Presets.current(plugin.getConfig());
        inv.setItem(SLOT_PRESET_NORMAL, presetItem(Presets.Level.NORMAL, cur, Material.LIME_CONCRETE,
                "The classic Fourth Night.", "A fair fight, mostly."));
        inv.setItem(SLOT_PRESET_HARD, presetItem(Presets.Level.HARD, cur, Material.ORANGE_CONCRETE,
                "Bigger hordes, faster diggers,", "shorter grace. Walls are a suggestion."));
        inv.setItem(SLOT_PRESET_NIGHTMARE, presetItem(Presets.Level.NIGHTMARE, cur, Material.RED_CONCRETE,
                "Everything hunts, everything digs,", "nothing waits. You were warned."));

        inv.setItem(SLOT_SEARCH, button(Material.SPYGLASS, "Search", "Find any setting by name", null));
        inv.setItem(SLOT_INFO, button(Material.WRITABLE_BOOK, "Difficulty: " + (cur == null ? "Custom" : pretty(cur)),
                "Pick a preset above, or open a", "category to tune it yourself"));
        inv.setItem(SLOT_CLOSE, button(Material.EMERALD_BLOCK, "Save & Close", "Writes config.yml",
                "Changes already applied live"));
    }

    private ItemStack presetItem(Presets.Level l, Presets.Level cur, Material mat, String d1, String d2) {
        // Identity comparison suffices for enum constants; an active preset gets a hidden enchant
        // so it glows without showing enchant text.
        boolean active = l == cur;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        NamedTextColor color = l == Presets.Level.NORMAL ? NamedTextColor.GREEN
                : l == Presets.Level.HARD ? NamedTextColor.GOLD : NamedTextColor.DARK_RED;
        meta.displayName(Component.text(pretty(l), color, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(d1, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text(d2, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(active
                ? Component.text("✔ Active", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false)
                : Component.text("Click to apply", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        if (active) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        return item;
    }

    private static String pretty(Presets.Level l) {
        String n = l.name();
        // Capitalises the first letter only, e.g. NIGHTMARE becomes Nightmare.
        return n.charAt(0) + n.substring(1).toLowerCase();
    }

    /**
     * Recomputed on every render and click in ConfigOptions.all() order; handleListClick relies on
     * getting the same order as renderList to map a slot back to the option drawn there.
     */
    private List<ConfigOption> listed() {
        List<ConfigOption> out = new ArrayList<>();
        for (ConfigOption o : ConfigOptions.all()) {
            if (view == View.SEARCH) {
                if (o.matches(query)) out.add(o);
            } else if (o.category.equals(category)) {
                out.add(o);
            }
        }
        return out;
    }

    private void renderList(Inventory inv) {
        List<ConfigOption> list = listed();
        // At least one page even for an empty list; e.g. 46 matches give ceil(46/45) = 2 pages,
        // and the clamp below pulls an out-of-range page, such as after Next on the last page,
        // back to pages - 1.
        int pages = Math.max(1, (int) Math.ceil(list.size() / (double) PAGE_SIZE));
        page = Math.max(0, Math.min(page, pages - 1));

        int start = page * PAGE_SIZE;
        // On page 2 of 2 with 46 options, index 45 is drawn into slot 0 and slots 1–44 stay empty.
        for (int i = 0; i < PAGE_SIZE && start + i < list.size(); i++) {
            inv.setItem(i, renderOption(list.get(start + i)));
        }

        for (int i = 45; i < 54; i++) inv.setItem(i, filler());
        inv.setItem(SLOT_BACK, button(Material.ARROW, "Back", "To the main menu", null));
        inv.setItem(SLOT_SEARCH, button(Material.SPYGLASS, "Search",
                view == View.SEARCH ? "Query: \"" + query + "\"" : "Find any setting by name",
                view == View.SEARCH ? "Right-click to clear" : null));
        inv.setItem(SLOT_INFO, button(Material.WRITABLE_BOOK,
                view == View.SEARCH ? "Search results" : category,
                list.size() + " setting(s)" + (pages > 1 ? "  ·  page " + (page + 1) + "/" + pages : ""), null));
        // Page buttons are only drawn when paging is possible, but clicks on those slots are still
        // handled; the page clamp above keeps page in range either way.
        if (pages > 1) {
            inv.setItem(SLOT_PAGE_PREV, button(Material.PAPER, "Previous page", null, null));
            inv.setItem(SLOT_PAGE_NEXT, button(Material.PAPER, "Next page", null, null));
        }
        inv.setItem(SLOT_CLOSE, button(Material.EMERALD_BLOCK, "Save & Close", "Writes config.yml",
                "Changes already applied live"));
    }

    private ItemStack renderOption(ConfigOption o) {
        FileConfiguration cfg = plugin.getConfig();
        ItemStack item = new ItemStack(o.icon);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(o.label, NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(o.description, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());

        boolean glow = false;
        // Values are read fresh from the live config on each render, so the lore shows the current
        // setting; BOOL options glow when ON.
        switch (o.type) {
            case BOOL -> {
                boolean v = cfg.getBoolean(o.path);
                glow = v;
                lore.add(line("Value", v ? "ON" : "OFF", v ? NamedTextColor.GREEN : NamedTextColor.RED));
                lore.add(hint("Click to toggle"));
            }
            case INT -> {
                lore.add(line("Value", String.valueOf(cfg.getInt(o.path)), NamedTextColor.YELLOW));
                // Step, min and max are doubles, so fmt is used to drop the trailing .0 for whole
                // numbers.
                lore.add(hint("L +" + fmt(o.step) + "  R -" + fmt(o.step) + "  (Shift x5)"));
                lore.add(hint("Range " + fmt(o.min) + "–" + fmt(o.max)));
            }
            case DOUBLE -> {
                lore.add(line("Value", fmt(cfg.getDouble(o.path)), NamedTextColor.YELLOW));
                lore.add(hint("L +" + fmt(o.step) + "  R -" + fmt(o.step) + "  (Shift x5)"));
                lore.add(hint("Range " + fmt(o.min) + "–" + fmt(o.max)));
            }
            case ENUM -> {
                // String.valueOf turns a missing value into the text null.
                lore.add(line("Value", String.valueOf(cfg.getString(o.path)), NamedTextColor.YELLOW));
                lore.add(hint("L next  R previous"));
            }
        }
        meta.lore(lore);
        if (glow) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        return item;
    }

    /** Returns an action token for the listener to act on: close, search, msg:&lt;text&gt;, or null. */
    public String handleClick(int slot, ClickType click) {
        // Routing depends on the view at click time, which earlier clicks may have changed.
        if (view == View.HOME) return handleHomeClick(slot);
        return handleListClick(slot, click);
    }

    private String handleHomeClick(int slot) {
        // A category slot switches to CATEGORY at page 0 and re-renders in place, returning null
        // so the listener does nothing more.
        for (int i = 0; i < CAT_SLOTS.length; i++) {
            if (CAT_SLOTS[i] == slot && i < categories.size()) {
                view = View.CATEGORY;
                category = categories.get(i);
                page = 0;
                render();
                return null;
            }
        }
        // Presets overwrite the live config, push it to the plugin via applySettings, and
        // re-render so the new active preset and Difficulty line show.
        Presets.Level level = switch (slot) {
            case SLOT_PRESET_NORMAL -> Presets.Level.NORMAL;
            case SLOT_PRESET_HARD -> Presets.Level.HARD;
            case SLOT_PRESET_NIGHTMARE -> Presets.Level.NIGHTMARE;
            default -> null;
        };
        if (level != null) {
            Presets.apply(plugin.getConfig(), level);
            dirty = true;
            plugin.applySettings();
            render();
            return "msg:Difficulty set to " + pretty(level) + ". Applied live.";
        }
        // The info slot and filler panes fall through to null.
        return switch (slot) {
            case SLOT_SEARCH -> "search";
            case SLOT_CLOSE -> "close";
            default -> null;
        };
    }

    private String handleListClick(int slot, ClickType click) {
        // Slots 0–44 map to list index page * 45 + slot; e.g. slot 3 with page = 1 edits option
        // 48, and clicks on empty option slots change nothing.
        if (slot < PAGE_SIZE) {
            List<ConfigOption> list = listed();
            int idx = page * PAGE_SIZE + slot;
            if (idx < list.size()) {
                adjust(list.get(idx), click);
                render();
            }
            return null;
        }
        switch (slot) {
            // Back clears the query as well, so returning home forgets the search.
            case SLOT_BACK -> { view = View.HOME; query = null; page = 0; render(); }
            case SLOT_SEARCH -> {
                // Right-click clears an active search and goes back to HOME; any other click,
                // including in CATEGORY view, asks the listener to prompt for a new query.
                if (click.isRightClick() && view == View.SEARCH) { setQuery(null); render(); return null; }
                return "search";
            }
            case SLOT_PAGE_PREV -> { page = Math.max(0, page - 1); render(); }
            // No upper bound here; renderList clamps page to the last page.
            case SLOT_PAGE_NEXT -> { page++; render(); }
            case SLOT_CLOSE -> { return "close"; }
            default -> { }
        }
        return null;
    }

    private void adjust(ConfigOption o, ClickType click) {
        FileConfiguration cfg = plugin.getConfig();
        switch (o.type) {
            // Flips the boolean; a missing key reads as false and becomes true.
            case BOOL -> cfg.set(o.path, !cfg.getBoolean(o.path));
            case INT -> {
                // Shift multiplies the step by five and right-click negates it; e.g. step 2 with
                // shift gives 10, so value 7 right-clicked becomes -3 and is then clamped up to
                // min.
                double s = o.step * (click.isShiftClick() ? 5 : 1);
                // The cast truncates a fractional step toward zero before adding.
                int v = cfg.getInt(o.path) + (int) (click.isRightClick() ? -s : s);
                cfg.set(o.path, (int) Math.max(o.min, Math.min(o.max, v)));
            }
            case DOUBLE -> {
                double s = o.step * (click.isShiftClick() ? 5 : 1);
                double v = cfg.getDouble(o.path) + (click.isRightClick() ? -s : s);
                // Clamp, then snap to a multiple of step, then round to three decimals to strip
                // float noise; e.g. 0.3 + 0.1 with step 0.1 snaps to 4 * 0.1 and stores 0.4.
                v = Math.round(Math.max(o.min, Math.min(o.max, v)) / o.step) * o.step;
                cfg.set(o.path, Math.round(v * 1000d) / 1000d);
            }
            case ENUM -> {
                // A value not in enumValues, or a missing one, is treated as index 0, so a left
                // click then lands on the second entry; adding size before the modulo makes a
                // right-click from index 0 wrap to the last entry instead of going negative.
                int i = Math.max(0, o.enumValues.indexOf(cfg.getString(o.path)));
                i = (i + (click.isRightClick() ? -1 : 1) + o.enumValues.size()) % o.enumValues.size();
                cfg.set(o.path, o.enumValues.get(i));
            }
        }
        // Each edit is applied live at once; the file write waits for the menu to close.
        dirty = true;
        plugin.applySettings();
    }

    private Component line(String k, String v, NamedTextColor vc) {
        return Component.text(k + ": ", NamedTextColor.GRAY).append(Component.text(v, vc))
                .decoration(TextDecoration.ITALIC, false);
    }

    private Component hint(String s) {
        return Component.text(s, NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false);
    }

    private static String fmt(double d) {
        // Whole numbers print without decimals, e.g. 5.0 as 5; others round to three decimals,
        // e.g. 0.12345 as 0.123.
        if (d == Math.rint(d)) return String.valueOf((long) d);
        return String.valueOf(Math.round(d * 1000d) / 1000d);
    }

    /**
     * Either lore line may be null and is then skipped; with both null no lore is set.
     */
    private ItemStack button(Material mat, String name, String line1, String line2) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        if (line1 != null) lore.add(Component.text(line1, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        if (line2 != null) lore.add(Component.text(line2, NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false));
        if (!lore.isEmpty()) meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A glass pane with an empty name so hovering shows no label.
     */
    private ItemStack filler() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.empty());
        item.setItemMeta(meta);
        return item;
    }
}
