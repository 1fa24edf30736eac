/*
 * Drives the moon through its whole night on the "world" world and checks what players and mobs
 * see. Time is pushed with setTime and server.tick, and nextNight makes the manager observe a dusk
 * and then a nightfall. Schedule state lives in plugin.manager(), so the tests check it through
 * isActive, nightsUntilNext and isTagged. Each test reads what a player received through titles,
 * sounds, messages, boss bars and the world border, and reads the world's entities. Several tests
 * set the per-player mob cap to 0, or keep the player in creative mode, so that waves do not
 * change the mobs being counted.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Jobs 2, 4, 5, 12, 13 and 18: the night itself, its waves, tagging, ambience, overlay and UI. */
class MoonNightTest extends StandInServer {

    /** Moves "world" to the start of the next night and lets the manager see the dusk and the night. */
    private void nextNight() {
        // Dusk and nightfall are set in separate steps, each followed by 20 ticks, so the manager
        // sees both in order.
        world.setTime(12000);
        server.tick(20);
        world.setTime(12850);
        server.tick(20);
    }

    private List<Mob> tagged() {
        // The cast assumes that every tagged entity is a Mob.
        return world.getEntities().stream().filter(plugin.manager()::isTagged).map(e -> (Mob) e).toList();
    }

    @Test
    void aDueNightRisesDrivesTimeAndEndsAtDawn() {
        Player p = join("Alex", 0.5, 64, 0.5);
        p.setGameMode(GameMode.CREATIVE); // no waves, so the purge below is the only thing that kills
        Zombie named = (Zombie) spawn(EntityType.ZOMBIE, 5, 64, 5);
        named.customName(Component.text("Bob"));
        spawn(EntityType.ZOMBIE, -5, 64, 5);

        nextNight(); // day 0: the first look schedules day 3
        assertFalse(plugin.manager().isActive(world));
        assertTrue(p.titles().isEmpty());
        // The first look at night 0 schedules the moon for night 3, so three nights remain.
        assertEquals(3, plugin.manager().nightsUntilNext(world));
        world.setTime(23300);
        server.tick(20); // dawn of a quiet night: the purge takes the unnamed zombie only
        // The named zombie survives the quiet dawn and the unnamed one is gone.
        assertEquals(List.of(named), world.getEntities().stream().filter(e -> e instanceof Zombie).toList());

        nextNight();
        nextNight();
        assertFalse(plugin.manager().isActive(world));
        nextNight(); // day 3
        assertTrue(plugin.manager().isActive(world));
        // Only the world the night came due on turns red, and the nether stays inactive.
        assertFalse(plugin.manager().isActive(server.getWorld("world_nether")));
        assertEquals(List.of("THE BLOOD MOON RISES | "), p.titles());
        assertTrue(p.sounds().contains(Sound.ENTITY_WITHER_SPAWN));
        assertTrue(p.messages().get(0).startsWith("☾ The Blood Moon rises."));
        BossBar bar = p.bossBars().iterator().next();
        assertEquals(BossBar.Color.RED, bar.color());
        assertNotNull(p.getWorldBorder());
        assertFalse(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertTrue(plugin.manager().isTagged(named), "monsters already there are tagged");
        // The schedule is saved to schedule.yml in the plug-in's data folder.
        assertTrue(dataFile("schedule.yml").exists());

        long t = world.getTime();
        float progress = bar.progress();
        server.tick(200);
        // The night is stretched over 720 seconds, which is 14400 ticks, so each server tick moves
        // time by 10400 / 14400 ≈ 0.722. Over 200 ticks that is about 144.4, which falls within
        // the tolerance of 1.
        assertEquals(t + 144, world.getTime(), 1.0, "12 minutes a night: 10400 ticks in 720 seconds");
        assertTrue(bar.progress() < progress);

        // Back in survival mode, so the dawn rewards below reach the player.
        p.setGameMode(GameMode.SURVIVAL);
        // 23195 plus 40 ticks carries the clock past dawn.
        world.setTime(23195);
        server.tick(40);
        assertFalse(plugin.manager().isActive(world));
        assertTrue(p.titles().get(1).startsWith("DAWN"));
        assertEquals(120, p.getTotalExperience());
        assertNotNull(p.getPotionEffect(PotionEffectType.REGENERATION));
        assertTrue(p.bossBars().isEmpty());
        assertNull(p.getWorldBorder());
        assertFalse(named.isValid(), "tagged mobs dissolve at dawn");
        assertEquals(0, plugin.swarm().size());
        assertTrue(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        // A tolerance of 1 accepts anywhere from 3 to 5 nights until the next moon.
        assertEquals(4, plugin.manager().nightsUntilNext(world) + 0L, 1);
    }

    @Test
    void wavesSpawnAroundTargetablePlayersUnderTheCapsAndCullStragglers() {
        set("blood-moon.mob-cap-per-player", 4);
        Player p = join("Alex", 0.5, 64, 0.5);
        p.setGameMode(GameMode.CREATIVE);
        startMoon();
        server.tick(100);
        // A player in creative mode is not a target, so no wave spawns at all.
        assertTrue(tagged().isEmpty(), "no targetable player, no wave");

        p.setGameMode(GameMode.SURVIVAL);
        // A zombie 200 blocks out is culled by the time the next wave comes.
        Entity far = spawn(EntityType.ZOMBIE, 200, 64, 0);
        server.tick(80); // up to the next wave
        assertFalse(far.isValid());
        List<Mob> wave = tagged();
        // The per-player cap at dusk is ceil(4 * 0.6) = 3.
        assertEquals(3, wave.size());
        for (Mob m : wave) {
            Location l = m.getLocation();
            // Horizontal distance from the player at (0.5, 0.5): each wave mob spawns in a ring 17
            // to 41 blocks away.
            double d = Math.hypot(l.getX() - 0.5, l.getZ() - 0.5);
            assertTrue(d >= 17 && d <= 41, "spawned " + d + " blocks away");
            // Each mob stands at ground level 64 or higher, on a block that is not passable.
            assertTrue(l.getBlockY() >= 64 && !world.getBlockAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ()).isPassable());
            assertTrue(List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER).contains(m.getType()));
        }
        server.tick(100);
        // 100 more ticks bring another wave's worth of time, yet the count stays at 3.
        assertEquals(3, tagged().size(), "the cap holds");
    }

    @Test
    void monstersAppearingDuringAMoonAreTaggedAndBuffed() {
        set("pathfinding.max-active-brains", 10);
        set("blood-moon.grace-period-seconds", 300);
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 10, 64, 10);
        assertTrue(plugin.manager().isTagged(z));
        assertTrue(z.isSilent());
        assertFalse(z.shouldBurnInDay());
        // The moon's buffs are 0.25 base speed × 1.45, 3 base attack × 1.6 = 4.8, and a follow
        // range of 80.
        assertEquals(0.25 * 1.45, z.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(3 * 1.6, z.getAttribute(Attribute.ATTACK_DAMAGE).getValue(), 1e-9);
        assertEquals(80, z.getAttribute(Attribute.FOLLOW_RANGE).getValue(), 1e-9);
        // Tagging an already tagged mob again leaves its speed unchanged, so the buffs do not
        // stack.
        plugin.manager().tag(z);
        assertEquals(0.25 * 1.45, z.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9, "buffs apply once");

        Creeper c = (Creeper) spawn(EntityType.CREEPER, -10, 64, 10);
        // Tagged creepers get an explosion radius of 5 and a fuse of 22 ticks.
        assertEquals(5, c.getExplosionRadius());
        assertEquals(22, c.getMaxFuseTicks());
        Cow cow = (Cow) spawn(EntityType.COW, 0, 64, 10);
        assertFalse(plugin.manager().isTagged(cow));
        Entity natural = world.spawnEntity(new Location(world, 20, 64, 0), EntityType.ZOMBIE,
                CreatureSpawnEvent.SpawnReason.NATURAL);
        // A zombie spawned with the NATURAL reason is removed during a moon, unlike the CUSTOM
        // spawns made by spawn.
        assertFalse(natural.isValid(), "natural spawns are replaced");

        for (int i = 0; i < 40; i++) spawn(EntityType.ZOMBIE, 3 * i, 64, -20);
        long armed = tagged().stream().filter(m -> m instanceof Zombie zz
                && zz.getEquipment().getItemInMainHand().getType() == Material.IRON_PICKAXE).count();
        // Counting z and the 40 spawned here, there are 41 tagged zombies. The pickaxe is handed
        // out by chance, so only loose bounds are checked.
        assertTrue(armed > 2 && armed < 25, armed + " of 41 zombies got a pickaxe");
        // With max-active-brains at 10, the swarm holds 10 even though more mobs are tagged.
        assertEquals(10, plugin.swarm().size());

        Zombie untagged = (Zombie) server.getWorld("world_nether").spawnEntity(new Location(server.getWorld("world_nether"), 0, 80, 0),
                EntityType.ZOMBIE, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // Both zombies fall from y 80 to the floor at y 64. Only the untagged one, in the nether,
        // loses health.
        z.teleport(new Location(world, 10.5, 80, 10.5));
        server.tick(30);
        assertEquals(20, z.getHealth(), "tagged mobs take no fall damage");
        assertTrue(untagged.getHealth() < 20);
    }

    @Test
    void ambienceRunsWhileItsSettingsAreOnAndStopsWithTheMoon() {
        Player p = join("Alex", 0.5, 64, 0.5);
        set("blood-moon.mob-cap-per-player", 0); // no waves
        fill(5, 63, -1, 7, 66, 1, Material.BEDROCK); // a cage the zombie cannot dig out of
        fill(6, 64, 0, 6, 65, 0, Material.AIR);
        startMoon();
        spawn(EntityType.ZOMBIE, 6.5, 64, 0.5);
        boolean darkness = false;
        // Darkness comes in pulses, so the loop waits up to 1200 ticks for the first one and stops
        // as soon as it appears.
        for (int i = 0; i < 1200 && !darkness; i++) {
            server.tick();
            darkness = p.getPotionEffect(PotionEffectType.DARKNESS) != null;
        }
        assertTrue(darkness);
        // 1200 more ticks, so each kind of sound has had time to play at least once.
        server.tick(1200);
        assertTrue(p.sounds().contains(Sound.ENTITY_WARDEN_HEARTBEAT));
        assertTrue(p.sounds().contains(Sound.AMBIENT_CAVE));
        assertTrue(p.sounds().contains(Sound.BLOCK_GRASS_STEP));

        console("bloodmoon stop world");
        // Stopping the moon clears the darkness at once.
        assertNull(p.getPotionEffect(PotionEffectType.DARKNESS));
        p.sounds().clear();
        server.tick(1300);
        // After the stop, 1300 ticks pass in silence.
        assertTrue(p.sounds().isEmpty());
        assertNull(p.getPotionEffect(PotionEffectType.DARKNESS));

        set("ambience.darkness-pulses", false);
        set("ambience.heartbeat", false);
        set("ambience.whispers", false);
        // With darkness pulses, heartbeat and whispers off, the moon runs again. Only those sounds
        // and the darkness are checked as missing.
        startMoon();
        spawn(EntityType.ZOMBIE, 6.5, 64, 0.5);
        p.sounds().clear();
        server.tick(1300);
        assertTrue(p.sounds().stream().noneMatch(s -> s == Sound.ENTITY_WARDEN_HEARTBEAT || s == Sound.AMBIENT_CAVE));
        assertNull(p.getPotionEffect(PotionEffectType.DARKNESS));
    }

    @Test
    void eachPlayerSeesOnlyTheirOwnRedMoon() {
        set("ambience.red-moon", true);
        Player a = join("Alex", 0.5, 64, 0.5);
        Player b = join("Sam", 5.5, 64, 0.5);
        startMoon();
        server.tick(20);
        List<ItemDisplay> moons = world.getEntities().stream().filter(e -> e instanceof ItemDisplay).map(e -> (ItemDisplay) e).toList();
        // One moon display is spawned for each of the two players.
        assertEquals(2, moons.size());
        for (ItemDisplay d : moons) {
            assertEquals(Material.FIRE_CHARGE, d.getItemStack().getType());
            // Each display is visible to exactly one of the two players.
            assertTrue(a.canSee(d) != b.canSee(d), "each moon is hidden from the other player");
            assertTrue(d.getLocation().getY() > 80, "above the horizon at night");
        }
        server.quit(b);
        // When a player quits, that player's moon is removed.
        assertEquals(1, world.getEntities().stream().filter(e -> e instanceof ItemDisplay).count());
        console("bloodmoon stop world");
        assertEquals(0, world.getEntities().stream().filter(e -> e instanceof ItemDisplay).count());
    }

    @Test
    void joiningAndChangingWorldsDuringAMoonShowsOrRemovesTheUi() {
        startMoon();
        // A player who joins during the moon gets the boss bar and the border, but no rising
        // title.
        Player p = server.join("Alex");
        assertEquals(1, p.bossBars().size());
        assertNotNull(p.getWorldBorder());
        assertTrue(p.titles().isEmpty());
        // Leaving for the nether removes the moon's UI, and coming back restores the boss bar.
        p.teleport(new Location(server.getWorld("world_nether"), 0, 70, 0));
        assertTrue(p.bossBars().isEmpty());
        assertNull(p.getWorldBorder());
        p.teleport(new Location(world, 0.5, 64, 0.5));
        assertEquals(1, p.bossBars().size());
    }
}
