/*
 * Checks the hive's shared behaviour during a blood moon: a hit on one hive mob frenzies the
 * others within 48 blocks, the end of the grace period frenzies around every player, and hive mobs
 * chase, dig, shoot, climb and cross hazards to reach players. Each test sets the relevant config
 * keys, joins players at fixed spots, starts a moon, spawns mobs and runs ticks. Speed on a mob
 * and the elder guardian curse sound at a player serve as the signs of a frenzy.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: the hive mind and the mobs' pursuit. */
class HordeTest extends StandInServer {

    @Test
    void hittingAHiveMobFrenziesTheHiveAroundThePlayer() {
        set("blood-moon.grace-period-seconds", 300);
        Player p = join("Alex", 0.5, 64, 0.5);
        startMoon();
        Zombie near = (Zombie) spawn(EntityType.ZOMBIE, 20.5, 64, 0.5);
        Zombie far = (Zombie) spawn(EntityType.ZOMBIE, 60.5, 64, 0.5);
        // setAware(false) stops the near zombie's AI, so it stays put during the attack.
        near.setAware(false);
        p.attack(near);
        assertNotNull(near.getPotionEffect(PotionEffectType.SPEED), "the scream reaches 48 blocks");
        assertNull(far.getPotionEffect(PotionEffectType.SPEED));
        assertTrue(p.sounds().contains(Sound.ENTITY_ELDER_GUARDIAN_CURSE));

        Player q = join("Sam", 58.5, 64, 0.5);
        // Sam stands 2 blocks west of the far zombie and shoots toward +x; after 10 ticks the
        // arrow's hit must frenzy the far zombie in Sam's name.
        q.launchProjectile(Arrow.class, new Vector(0.6, 0, 0));
        server.tick(10);
        assertNotNull(far.getPotionEffect(PotionEffectType.SPEED), "an arrow counts as the shooter's hit");
        assertTrue(q.sounds().contains(Sound.ENTITY_ELDER_GUARDIAN_CURSE));
    }

    @Test
    void theGracePeriodEndsInAFrenzyOfEveryPlayer() {
        set("blood-moon.grace-period-seconds", 5);
        Player p = join("Alex", 0.5, 64, 0.5);
        Player q = join("Sam", 100.5, 64, 0.5);
        startMoon();
        server.tick(80);
        assertFalse(p.sounds().contains(Sound.ENTITY_ELDER_GUARDIAN_CURSE));
        server.tick(60);
        assertTrue(p.sounds().contains(Sound.ENTITY_ELDER_GUARDIAN_CURSE));
        assertTrue(q.sounds().contains(Sound.ENTITY_ELDER_GUARDIAN_CURSE));
    }

    @Test
    void aHiveZombieChasesAPlayerInTheOpen() {
        Player p = join("Alex", 0.5, 64, 0.5);
        set("blood-moon.grace-period-seconds", 0);
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 16.5, 64, 0.5);
        server.tick(200);
        assertTrue(z.getLocation().distance(p.getLocation()) < 4, "zombie at " + z.getLocation());
    }

    @Test
    void aHiveZombieDigsIntoAWalledOffPlayer() {
        Player p = join("Alex", 0.5, 64, 0.5);
        fill(-2, 64, -2, 2, 66, 2, Material.COBBLESTONE);
        fill(-1, 64, -1, 1, 65, 1, Material.AIR);
        set("blood-moon.grace-period-seconds", 0);
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 10.5, 64, 0.5);
        for (int i = 0; i < 600 && z.getLocation().distance(p.getLocation()) > 2.5; i++) server.tick();
        assertTrue(z.getLocation().distance(p.getLocation()) <= 2.5, "zombie at " + z.getLocation());
        assertFalse(p.blockDamage().isEmpty(), "the crack shows to the player");
    }

    @Test
    void aFrenziedSkeletonWithSightShoots() {
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0); // no waves
        Player p = join("Alex", 0.5, 64, 0.5);
        startMoon();
        spawn(EntityType.SKELETON, 20.5, 64, 0.5);
        server.tick(120);
        assertTrue(p.getHealth() < 20, "arrows hit the player");
    }

    @Test
    void aWatchedMobFreezesUnderWeepingAngel() {
        set("weeping-angel", true);
        set("blood-moon.grace-period-seconds", 300);
        Player p = join("Alex", 0.5, 64, 0.5);
        p.setRotation(-90, 0); // looking toward +x
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 12.5, 64, 0.5);
        server.tick(100);
        assertEquals(12.5, z.getLocation().getX(), 1e-9);
        assertEquals(0.5, z.getLocation().getZ(), 1e-9);
    }

    @Test
    void aHiveZombieClimbsAWallToATargetAbove() {
        set("building.enabled", false);
        set("mining.enabled", false);
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0);
        fill(0, 64, 0, 0, 69, 0, Material.STONE);
        Player p = join("Alex", 0.5, 70, 0.5);
        startMoon();
        Zombie z = (Zombie) spawn(EntityType.ZOMBIE, 4.5, 64, 0.5);
        double top = 0;
        for (int i = 0; i < 400; i++) {
            server.tick();
            top = Math.max(top, z.getLocation().getY());
        }
        assertTrue(top > 69, "climbed to " + top);
        assertTrue(p.getHealth() < 20);
    }

    @Test
    void aHiveSpiderCrossesUnderARoofOverALavaMoat() {
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0);
        fill(-1, 63, -30, 3, 63, 30, Material.LAVA);
        fill(-2, 66, -30, 4, 66, 30, Material.STONE);
        join("Alex", -4.5, 64, 0.5);
        startMoon();
        Spider s = (Spider) spawn(EntityType.SPIDER, 8.5, 64, 0.5);
        double low = 64;
        for (int i = 0; i < 100 && s.getLocation().getX() > 0; i++) {
            server.tick();
            low = Math.min(low, s.getLocation().getY());
        }
        assertTrue(s.getLocation().getX() < 0 && low >= 64, "spider at " + s.getLocation() + ", lowest " + low);
    }
}
