/*
 * Checks that horde mobs mine, open doors, build bridges and pillars, and blow breaches with
 * creepers, and that changed blocks come back at dawn only when restore-blocks-at-dawn was on
 * while they changed. Each test builds a small arena, starts a moon, spawns mobs, runs the server
 * for a fixed number of ticks and inspects the blocks. The helpers work together: walledIn builds
 * a cobblestone box around the player, wallGaps lists the holes in its shell and floor, and dawn
 * advances time so restoring runs.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;

/** Jobs 8 to 11: mining, building, creeper breaches and the ledger that heals them at dawn. */
class BlockDamageTest extends StandInServer {

    /**
     * Builds a solid 5x3x5 cobblestone block from (-2,64,-2) to (2,66,2), then hollows a 3x2x3
     * room inside, so the player at (0.5,64,0.5) stands in a two-high room under a roof at y 66;
     * grace 0 lets the moon act on the spawned mob at once.
     */
    private Player walledIn() {
        Player p = join("Alex", 0.5, 64, 0.5);
        fill(-2, 64, -2, 2, 66, 2, Material.COBBLESTONE);
        fill(-1, 64, -1, 1, 65, 1, Material.AIR);
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0); // no waves
        return p;
    }

    private List<Block> wallGaps() {
        List<Block> gaps = new ArrayList<>();
        for (int x = -2; x <= 2; x++)
            for (int y = 63; y <= 66; y++)
                for (int z = -2; z <= 2; z++) {
                    Block b = world.getBlockAt(x, y, z);
                    // A cell counts as shell when it is at y 64 or above and on the outer ring or
                    // the roof layer y 66; every cell at y 63 counts as floor. For example
                    // (2,65,0) is wall, (1,65,0) is room and skipped, and (0,63,0) is the floor
                    // under the player.
                    boolean wall = y >= 64 && (Math.abs(x) == 2 || Math.abs(z) == 2 || y == 66);
                    if ((wall || y == 63) && b.getType() == Material.AIR) gaps.add(b);
                }
        return gaps;
    }

    private void dawn() {
        // Time 23195 plus 40 run ticks ends at 23235; the tests below expect restoring to have
        // finished by then.
        world.setTime(23195);
        server.tick(40);
    }

    @Test
    void minedBlocksAreRecordedAndComeBackAtDawnWithoutDrops() {
        set("restore-blocks-at-dawn", true);
        Player p = walledIn();
        startMoon();
        spawn(EntityType.ZOMBIE, 10.5, 64, 0.5);
        server.tick(400);
        assertFalse(wallGaps().isEmpty(), "the zombie dug in");
        assertFalse(p.blockDamage().isEmpty(), "crack progress shows to the player");
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof Item));
        dawn();
        assertTrue(wallGaps().isEmpty(), "healed at dawn: " + wallGaps());
    }

    @Test
    void withoutRestoreTheDamageStaysAndMinedBlocksDrop() {
        walledIn();
        startMoon();
        spawn(EntityType.ZOMBIE, 10.5, 64, 0.5);
        server.tick(400);
        int gaps = wallGaps().size();
        assertTrue(gaps > 0);
        assertTrue(world.getEntities().stream().anyMatch(e -> e instanceof Item));
        set("restore-blocks-at-dawn", true); // turned on before dawn: what was mined with it off stays mined
        dawn();
        assertEquals(gaps, wallGaps().size());
    }

    @Test
    void miningStopsWhenTheNightsBudgetIsSpent() {
        set("mining.max-blocks-per-night", 1);
        walledIn();
        startMoon();
        spawn(EntityType.ZOMBIE, 10.5, 64, 0.5);
        server.tick(600);
        assertEquals(1, wallGaps().size());
    }

    @Test
    void aHiveZombieOpensADoorAndTheDoorClosesAgainAtDawn() {
        set("restore-blocks-at-dawn", true);
        walledIn();
        Block lower = world.getBlockAt(2, 64, 0);
        Door door = (Door) Material.OAK_DOOR.createBlockData();
        lower.setBlockData(door, false);
        door.setHalf(Door.Half.TOP);
        lower.getRelative(0, 1, 0).setBlockData(door, false);
        set("mining.enabled", false);
        startMoon();
        spawn(EntityType.ZOMBIE, 8.5, 64, 0.5);
        server.tick(300);
        assertTrue(((Openable) lower.getBlockData()).isOpen());
        dawn();
        assertFalse(((Openable) lower.getBlockData()).isOpen());
    }

    @Test
    void aZombieBelowItsTargetPillarsUpAndOneOnTheLevelBridges() {
        set("climbing.enabled", false);
        set("mining.enabled", false);
        set("restore-blocks-at-dawn", true);
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0);
        fill(-1, 63, -30, 3, 63, 30, Material.LAVA); // a moat between the first pair
        join("Alex", -3.5, 64, 0.5);
        world.getBlockAt(200, 68, 0).setType(Material.STONE, false); // a perch for the second
        join("Sam", 200.5, 69, 0.5);
        startMoon();
        spawn(EntityType.ZOMBIE, 5.5, 64, 0.5);
        spawn(EntityType.ZOMBIE, 202.5, 64, 0.5);
        server.tick(400);
        int bridged = 0, pillar = 0;
        // Netherrack is the build block counted here; bridges are sought on the moat layer y 63
        // and pillars in the air between the ground and Sam's feet at y 69.
        for (int x = -1; x <= 3; x++) for (int z = -30; z <= 30; z++) if (world.getBlockAt(x, 63, z).getType() == Material.NETHERRACK) bridged++;
        for (int x = 198; x <= 206; x++)
            for (int y = 64; y < 69; y++)
                for (int z = -3; z <= 3; z++) if (world.getBlockAt(x, y, z).getType() == Material.NETHERRACK) pillar++;
        assertTrue(bridged >= 1, bridged + " blocks bridged");
        assertTrue(pillar >= 2, pillar + " blocks pillared");
        dawn();
        // Lava at (3,63,0) after dawn shows a bridge block placed into the moat was recorded and
        // put back.
        assertEquals(Material.LAVA, world.getBlockAt(3, 63, 0).getType());
    }

    @Test
    void aCreeperWithoutSightBreachesTheWallAndTheBlastIsHealed() {
        set("creeper.breach-chance", 1.0);
        set("restore-blocks-at-dawn", true);
        walledIn();
        List<Float> yields = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onExplode(EntityExplodeEvent e) { yields.add(e.getYield()); }
        }, plugin);
        startMoon();
        Creeper c = (Creeper) spawn(EntityType.CREEPER, 3.5, 64, 0.5);
        server.tick(200);
        assertFalse(c.isValid());
        // Exactly one explosion is expected, with yield 0, and the creeper must be gone after it.
        assertEquals(List.of(0f), yields);
        assertFalse(wallGaps().isEmpty());
        dawn();
        assertTrue(wallGaps().isEmpty());
    }
}
