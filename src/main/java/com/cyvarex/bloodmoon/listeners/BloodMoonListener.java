/*
 * Reacts to server events in worlds where the manager reports an active blood moon. Monster spawns
 * are tagged, or cancelled when natural and so configured; tagged mobs then take no fall damage,
 * report player attacks, hand their explosion blocks to the ledger without drops, and give scaled
 * XP and rolled loot on death. Join, world change and quit pass the player to the manager for its
 * UI handling. State lives behind the plugin's manager, settings and ledger, fetched in each
 * handler.
 */
package com.cyvarex.bloodmoon.listeners;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.Settings;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Blood moon event handling: spawn tagging, fall immunity, block ledger,
 * extra drops and the player UI lifecycle.
 */
public final class BloodMoonListener implements Listener {

    /**
     * Gives access to the manager, settings and ledger; settings are read through it on each event
     * rather than stored here.
     */
    private final BloodMoonPlugin plugin;

    public BloodMoonListener(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    /** The player behind an attack, whether it landed in melee or as a projectile. */
    static Player resolvePlayer(Entity damager) {
        if (damager instanceof Player p) return p;
        // A projectile shot by anything other than a player yields null, as does any other
        // damager, so callers must check for null.
        if (damager instanceof Projectile proj
                && proj.getShooter() instanceof Player p) return p;
        return null;
    }

    @EventHandler(ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent e) {
        // Only Monster subtypes are considered, so animals and other mobs are never tagged here.
        if (!(e.getEntity() instanceof Monster m)) return;
        if (!plugin.manager().isActive(m.getWorld())) return;

        // While the moon is active and this setting is on, natural spawns are cancelled outright;
        // spawns with any other reason go on to be tagged.
        if (plugin.settings().replaceNaturalSpawns
                && e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.NATURAL) {
            e.setCancelled(true);
            return;
        }
        plugin.manager().tag(m);
    }

    /** Tagged mobs take no fall damage. */
    @EventHandler(ignoreCancelled = true)
    public void onFall(EntityDamageEvent e) {
        // Only the tag is checked, not whether the moon is still active.
        if (e.getCause() == EntityDamageEvent.DamageCause.FALL
                && plugin.manager().isTagged(e.getEntity())) {
            e.setCancelled(true);
        }
    }

    /** Reports player attacks on tagged mobs to the manager. */
    @EventHandler(ignoreCancelled = true)
    public void onHiveMobHit(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Mob m)) return;
        if (!plugin.manager().isTagged(m)) return;

        Player attacker = resolvePlayer(e.getDamager());
        // Damage from mobs, the environment or non-player shooters is not reported.
        if (attacker != null) plugin.manager().onMobAttacked(m, attacker);
    }

    // ---- Block ledger -----------------------------------------------------------------

    /**
     * Records the blocks destroyed by tagged mobs during the blood moon for later
     * restoration and removes their drops.
     */
    @EventHandler(ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent e) {
        if (!plugin.manager().isTagged(e.getEntity())) return;
        if (!plugin.manager().isActive(e.getEntity().getWorld())) return;
        // With restoreBlocks off the explosion proceeds normally and drops its blocks.
        if (!plugin.settings().restoreBlocks) return;

        plugin.ledger().recordAll(e.blockList());
        // Zero yield stops recorded blocks from also dropping as items, since they are kept for
        // restoration.
        e.setYield(0f);
    }

    // ---- Drops ------------------------------------------------------------------------

    @EventHandler
    public void onDeath(EntityDeathEvent e) {
        if (!plugin.manager().isTagged(e.getEntity())) return;
        if (!plugin.manager().isActive(e.getEntity().getWorld())) return;
        Settings s = plugin.settings();

        // The product is truncated: 7 XP with a multiplier of 1.5 gives 10.5, stored as 10.
        e.setDroppedExp((int) (e.getDroppedExp() * s.xpMultiplier));

        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Each roll is independent, so one death can drop an emerald, a diamond and a special item
        // together; a chance of 0.05 means about 5%.
        if (r.nextDouble() < s.emeraldChance) {
            e.getDrops().add(new ItemStack(Material.EMERALD));
        }
        if (r.nextDouble() < s.diamondChance) {
            e.getDrops().add(new ItemStack(Material.DIAMOND));
        }
        if (r.nextDouble() < s.specialDropChance) {
            e.getDrops().add(rollSpecial(r));
        }
    }

    private ItemStack rollSpecial(ThreadLocalRandom r) {
        // 30% of special drops are diamond tier; kind picks one of nine items with equal odds, and
        // kind 8 is always a bow whatever the tier.
        boolean diamond = r.nextInt(100) < 30;
        int kind = r.nextInt(9);

        Material mat = switch (kind) {
            case 0 -> diamond ? Material.DIAMOND_SWORD : Material.IRON_SWORD;
            case 1 -> diamond ? Material.DIAMOND_AXE : Material.IRON_AXE;
            case 2 -> diamond ? Material.DIAMOND_PICKAXE : Material.IRON_PICKAXE;
            case 3 -> diamond ? Material.DIAMOND_SHOVEL : Material.IRON_SHOVEL;
            case 4 -> diamond ? Material.DIAMOND_HELMET : Material.IRON_HELMET;
            case 5 -> diamond ? Material.DIAMOND_CHESTPLATE : Material.IRON_CHESTPLATE;
            case 6 -> diamond ? Material.DIAMOND_LEGGINGS : Material.IRON_LEGGINGS;
            case 7 -> diamond ? Material.DIAMOND_BOOTS : Material.IRON_BOOTS;
            default -> Material.BOW;
        };
        String noun = switch (kind) {
            case 0 -> "Blade";
            case 1 -> "Cleaver";
            case 2 -> "Pick";
            case 3 -> "Spade";
            case 4 -> "Helm";
            case 5 -> "Plate";
            case 6 -> "Greaves";
            case 7 -> "Treads";
            default -> "Bow";
        };
        String name = "Blood-forged " + noun;

        return forge(mat, name, meta -> {
            // Unbreaking is 1 to 3 on diamond tier and 1 to 2 on iron or the bow.
            meta.addEnchant(Enchantment.UNBREAKING, 1 + r.nextInt(diamond ? 3 : 2), true);
            switch (kind) {
                case 0, 1 -> {
                    // Weapons get Sharpness 1 to 4 on diamond, 1 to 3 on iron, then separate 30%
                    // and 20% rolls for Fire Aspect and Knockback.
                    meta.addEnchant(Enchantment.SHARPNESS, 1 + r.nextInt(diamond ? 4 : 3), true);
                    if (r.nextInt(10) < 3) meta.addEnchant(Enchantment.FIRE_ASPECT, 1, true);
                    if (r.nextInt(10) < 2) meta.addEnchant(Enchantment.KNOCKBACK, 1, true);
                }
                case 2, 3 -> {
                    meta.addEnchant(Enchantment.EFFICIENCY, 1 + r.nextInt(diamond ? 4 : 3), true);
                    // Tools have a 20% chance of Fortune at level 1 or 2.
                    if (r.nextInt(10) < 2) meta.addEnchant(Enchantment.FORTUNE, 1 + r.nextInt(2), true);
                }
                case 4, 5, 6, 7 -> {
                    meta.addEnchant(Enchantment.PROTECTION, 1 + r.nextInt(diamond ? 4 : 3), true);
                    if (r.nextInt(10) < 2) meta.addEnchant(Enchantment.THORNS, 1, true);
                }
                default -> {
                    meta.addEnchant(Enchantment.POWER, 1 + r.nextInt(3), true);
                    if (r.nextInt(10) < 4) meta.addEnchant(Enchantment.PUNCH, 1, true);
                    // Flame comes on a 1 in 20 roll, independent of Punch.
                    if (r.nextInt(20) == 0) meta.addEnchant(Enchantment.FLAME, 1, true);
                }
            }
        });
    }

    /**
     * Name and lore are set before the callback runs, so the callback only needs to add
     * enchantments.
     */
    private ItemStack forge(Material mat, String name,
                            Consumer<ItemMeta> enchants) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.DARK_RED)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(Component.text("Torn from the hive under a blood moon.",
                NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, true)));
        enchants.accept(meta);
        // The meta is a copy, so nothing set on it takes effect until it is written back here.
        item.setItemMeta(meta);
        return item;
    }

    // ---- Player UI lifecycle ----------------------------------------------------------

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Join and world change both ask the manager to refresh the UI, since either can put the
        // player in a world with a different moon state.
        plugin.manager().refreshUi(e.getPlayer());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        plugin.manager().refreshUi(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.manager().onQuit(e.getPlayer());
    }
}
