// Stands in for the Paper server API: a connected player. What the player is shown and hears is kept
// so it can be read, and messages and titles are printed on the console as "[name] text". Players
// move only when teleported.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final Map<Block, Float> blockDamage = new HashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Inventory inventory = new Inventory(null, 36, null);
    private Inventory open;
    private WorldBorder border;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private int exp;

    public Player(String name) { this.name = name; }

    @Override public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Any permission is granted exactly when the player is op, while Bukkit also weighs permission
     * attachments and each permission's default, so non-ops can hold some permissions.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public double getEyeHeight() { return 1.62; }

    @Override protected void physics() {
    }

    @Override
    public boolean teleport(Location to) {
        World from = world;
        super.teleport(to);
        if (from != world) world.getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    // ---- what the player is shown ----

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public void showTitle(Title title) {
        String text = PlainTextComponentSerializer.plainText().serialize(title.title()) + " | "
                + PlainTextComponentSerializer.plainText().serialize(title.subtitle());
        titles.add(text);
        System.out.println("[" + name + "] (title) " + text);
    }

    @Override public void showBossBar(BossBar bar) { bossBars.add(bar); }
    @Override public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
    public void setWorldBorder(WorldBorder border) { this.border = border; }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * Only the sound is kept, and the location, volume and pitch are ignored.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }
    public void giveExp(int amount) { exp += amount; }
    public int getTotalExperience() { return exp; }
    public void sendBlockDamage(Location at, float progress, int sourceId) { blockDamage.put(at.getBlock(), progress); }
    /**
     * The plugin is ignored, so one hide covers every plugin, while Bukkit tracks hides per plugin
     * and an entity stays hidden until each hiding plugin shows it again.
     */
    public void hideEntity(Plugin plugin, Entity e) { hidden.add(e.getUniqueId()); }
    public boolean canSee(Entity e) { return !hidden.contains(e.getUniqueId()); }

    public List<String> messages() { return messages; }
    public List<String> titles() { return titles; }
    public List<Sound> sounds() { return sounds; }
    public Set<BossBar> bossBars() { return bossBars; }
    public Map<Block, Float> blockDamage() { return blockDamage; }

    // ---- what the player does ----

    public boolean performCommand(String line) { return world.getServer().dispatchCommand(this, line); }

    /** Hits an entity for 6 damage; returns the death event when the hit kills it. */
    public EntityDeathEvent attack(Entity e) {
        if (!(e instanceof LivingEntity le)) return null;
        le.damage(6, this);
        return le.deathEvent;
    }

    public void chat(String text) {
        // The event is fired on the caller's thread here, while the server fires AsyncChatEvent
        // off the main thread.
        AsyncChatEvent ev = new AsyncChatEvent(this, Component.text(text));
        world.getServer().getPluginManager().callEvent(ev);
        if (!ev.isCancelled()) System.out.println("<" + name + "> " + text);
    }

    public void openInventory(Inventory inv) {
        if (open != null) closeInventory();
        open = inv;
    }

    public Inventory getOpenInventory() { return open; }

    public void closeInventory() {
        Inventory inv = open;
        if (inv == null) return;
        open = null;
        world.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, inv));
    }

    /** Clicks a raw slot of the open view (the top inventory, then the player's own, -999 outside);
     *  unless the event is cancelled, the item there is taken onto the cursor. Returns whether it was
     *  cancelled. */
    public boolean click(int rawSlot, ClickType type) {
        int size = open.getSize();
        Inventory clicked = rawSlot < 0 ? null : rawSlot < size ? open : inventory;
        int slot = rawSlot < size ? rawSlot : rawSlot - size;
        InventoryClickEvent ev = new InventoryClickEvent(this, open, clicked, rawSlot, slot, type);
        world.getServer().getPluginManager().callEvent(ev);
        // The item is simply cleared from its slot, and no cursor item is kept to be placed
        // elsewhere.
        if (!ev.isCancelled() && clicked != null) clicked.setItem(slot, null);
        return ev.isCancelled();
    }
}
