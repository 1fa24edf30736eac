/*
 * Checks what a zombie tagged during a moon drops when killed, and how struck animals strike back.
 * Each test writes settings through set, which applies them at once. It then joins a player and
 * spawns mobs at fixed spots, and runs startMoon before any check that needs the moon. The
 * per-player mob cap of 0 keeps waves from adding mobs that could change the drops or the targets.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Cow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 14 and 15: hive loot, and animals that strike back. */
class LootAndRetaliationTest extends StandInServer {

    @Test
    void aHiveMobKilledDuringAMoonDropsMoreXpAndItsLoot() {
        set("loot.emerald-chance", 1.0);
        set("loot.diamond-chance", 1.0);
        set("loot.special-drop-chance", 1.0);
        set("blood-moon.mob-cap-per-player", 0);
        Player p = join("Alex", 0.5, 64, 0.5);
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 2.5, 64, 0.5);
        // At 1 health one hit kills it, so attack returns the death event whose XP and drops are
        // read below.
        z.setHealth(1);
        EntityDeathEvent death = p.attack(z);
        assertEquals(15, death.getDroppedExp(), "5 XP times 3");
        List<Material> drops = death.getDrops().stream().map(ItemStack::getType).toList();
        // With every chance at 1.0 the emerald and the diamond both drop and fill the first two
        // slots, so the special gear sits at index 2.
        assertEquals(List.of(Material.EMERALD, Material.DIAMOND), drops.subList(0, 2));
        ItemStack gear = death.getDrops().get(2);
        assertTrue(PlainTextComponentSerializer.plainText().serialize(gear.getItemMeta().displayName()).startsWith("Blood-forged "));
        assertTrue(gear.getItemMeta().getEnchants().size() >= 2);

        // With the moon stopped, an identical zombie yields the base 5 XP, so the 15 above came
        // from the moon.
        console("bloodmoon stop world");
        Zombie plain = (Zombie) spawn(EntityType.ZOMBIE, 2.5, 64, 0.5);
        plain.setHealth(1);
        assertEquals(5, p.attack(plain).getDroppedExp());
    }

    @Test
    void aStruckAnimalAndItsHerdHitBackDuringAMoonUntilTheGrudgeEnds() {
        set("blood-moon.mob-cap-per-player", 0);
        set("retaliation.duration-seconds", 5);
        Player p = join("Alex", 0.5, 64, 0.5);
        Cow cow = (Cow) spawn(EntityType.COW, 4.5, 64, 0.5);
        Cow herd = (Cow) spawn(EntityType.COW, 8.5, 64, 0.5);
        Wolf pet = (Wolf) spawn(EntityType.WOLF, 4.5, 64, 3.5);
        pet.setTamed(true);
        Wolf wild = (Wolf) spawn(EntityType.WOLF, 4.5, 64, -3.5);

        // This first hit lands with no moon, and after 60 ticks the player still has full health.
        p.attack(cow);
        server.tick(60);
        assertEquals(20, p.getHealth(), "blood-moon-only: no moon, no grudge");

        startMoon();
        p.attack(cow);
        // The tamed wolf is struck as well, to show that a pet never takes the player as its
        // target.
        p.attack(pet);
        p.attack(wild);
        // The second cow, 4 blocks further off, was never hit but still targets the player.
        assertEquals(p, herd.getTarget(), "the herd joins");
        assertNull(pet.getTarget(), "tamed animals never");
        server.tick(40);
        assertTrue(p.getHealth() <= 20 - 4, "2 damage times 2 under the moon, per hit");
        // 5 seconds is 100 ticks and 140 have passed since the moonlit hits, so health must hold
        // steady over the next 100.
        server.tick(100);
        double health = p.getHealth();
        server.tick(100);
        assertEquals(health, p.getHealth(), "the grudge ran out");
    }
}
