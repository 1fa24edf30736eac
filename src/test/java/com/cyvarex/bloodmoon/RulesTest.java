/*
 * Checks the rules the moon's mobs work under: path search, the swarm's request queue, settings
 * parsing, and the limits on mining and breaching. The plan helper submits a PathRequest to
 * plugin.swarm() and ticks the server until the callback fires. The path tests therefore depend on
 * the swarm answering within 40 ticks. Terrain is built with fill before each plan or before the
 * moon starts, and the checks read blocks back from the world.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvarex.bloodmoon.ai.pathfind.PathRequest;
import com.cyvarex.bloodmoon.ai.pathfind.PathStep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: path search, the swarm's queue, settings, mining and breaching limits. */
class RulesTest extends StandInServer {

    /** Plans a path for a mob through the swarm's queue, as a brain does, and waits for the answer. */
    private List<PathStep> plan(Mob mob, Location goal, boolean mine) {
        // The callback runs on a later tick, so the answer and a done flag are kept in holders
        // that the lambda can write to.
        AtomicReference<List<PathStep>> result = new AtomicReference<>();
        boolean[] done = {false};
        // Only the mob, the goal and the mine flag vary between calls; every other argument is the
        // same each time.
        plugin.swarm().submit(new PathRequest(mob, goal, 2, mine, false, false, true, 6.0, 2800, steps -> {
            result.set(steps);
            done[0] = true;
        }));
        // The swarm gets up to 40 ticks to answer, and the assert fails the test if it has not.
        for (int i = 0; i < 40 && !done[0]; i++) server.tick();
        assertTrue(done[0]);
        return result.get();
    }

    private boolean crosses(List<PathStep> path, Material m) {
        // A step counts as crossing the material if the block at its feet or the one above it is
        // that material, which covers a mob two blocks tall.
        return path.stream().anyMatch(s -> world.getBlockAt(s.x(), s.y(), s.z()).getType() == m
                || world.getBlockAt(s.x(), s.y() + 1, s.z()).getType() == m);
    }

    @Test
    void pathsGoAroundWallsMineThroughOnlyWhenAllowedAndNeverEnterLava() {
        Mob mob = (Mob) spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        // Unaware, the mob stays put, so every plan starts from the same spot.
        mob.setAware(false);
        Location goal = new Location(world, 10.5, 64, 0.5);
        // A stone wall three high stands at x 5 and runs from z −12 to 12, squarely between the
        // mob and the goal.
        fill(5, 64, -12, 5, 66, 12, Material.STONE);
        List<PathStep> around = plan(mob, goal, false);
        assertFalse(crosses(around, Material.STONE));
        PathStep end = around.get(around.size() - 1);
        // The path ends within 2 blocks horizontally of the goal column at (10, 0).
        assertTrue(Math.hypot(end.x() - 10, end.z()) <= 2, "arrives near the goal: " + end);
        List<PathStep> through = plan(mob, goal, true);
        assertTrue(crosses(through, Material.STONE));
        // Mining through the wall is shorter than the detour around it.
        assertTrue(through.size() < around.size());

        // Lava two high and 61 long replaces the stone at y 64 and 65, so the answer is either no
        // path or one that avoids the lava.
        fill(5, 64, -30, 5, 65, 30, Material.LAVA);
        List<PathStep> lava = plan(mob, goal, true);
        assertTrue(lava == null || !crosses(lava, Material.LAVA));

        // A bedrock shell with a 3 by 2 by 3 pocket of air. Bedrock has hardness −1, so nothing
        // can be mined out of it.
        fill(-2, 62, -2, 2, 67, 2, Material.BEDROCK);
        fill(-1, 64, -1, 1, 65, 1, Material.AIR);
        assertNull(plan(mob, goal, true), "boxed in bedrock nothing gets closer: no path");
    }

    @Test
    void aFullQueueAnswersNewRequestsAtOnceWithNoPath() {
        Mob mob = (Mob) spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        List<Boolean> answered = new ArrayList<>();
        // 257 requests are submitted with no tick in between, so none of the queued ones has been
        // answered yet.
        for (int i = 0; i < 257; i++) {
            plugin.swarm().submit(new PathRequest(mob, new Location(world, 40.5, 64, 0.5), 2, true, true, true, true,
                    6.0, 2800, steps -> answered.add(steps == null)));
        }
        // The queue stops at 256, and only request 257 is answered at once, with null.
        assertEquals(256, plugin.swarm().queueSize());
        assertEquals(List.of(true), answered, "the request past the limit is dropped with no path");
    }

    @Test
    void settingsClampTheIntervalAndFallBackToNetherrack() {
        set("blood-moon.interval-nights", 0);
        // An interval of 0 is raised to 1 night.
        assertEquals(1, plugin.settings().intervalNights);
        set("building.block", "DIAMOND");
        // DIAMOND names an item, and isBlock is false for it, so the setting falls back to
        // netherrack.
        assertEquals(Material.NETHERRACK, plugin.settings().buildBlock, "an item is no block");
        set("building.block", "no_such_block");
        assertEquals(Material.NETHERRACK, plugin.settings().buildBlock);
        set("building.block", "cobblestone");
        // A name in lower case still resolves to its block.
        assertEquals(Material.COBBLESTONE, plugin.settings().buildBlock);
    }

    @Test
    void zombiesNeverMineBlacklistedOrTooHardBlocks() {
        set("mining.hardness-cap", 2.0);
        set("blood-moon.grace-period-seconds", 0);
        set("blood-moon.mob-cap-per-player", 0);
        join("Alex", 0.5, 64, 0.5);
        // A 5 by 5 by 5 deepslate box spans y 62 to 66. The floor at y 62 and the wall at z 2 are
        // then made of beacons, and a 3 by 2 by 3 pocket is carved inside.
        fill(-2, 62, -2, 2, 66, 2, Material.DEEPSLATE); // hardness 3, over the cap
        fill(-2, 62, -2, 2, 62, 2, Material.BEACON); // blacklisted, though under the cap
        fill(-2, 64, 2, 2, 65, 2, Material.BEACON);
        fill(-1, 64, -1, 1, 65, 1, Material.AIR);
        startMoon();
        // The two zombies start outside, against the deepslate wall at x 2 and the beacon wall at
        // z 2.
        spawn(EntityType.ZOMBIE, 4.5, 64, 0.5);
        spawn(EntityType.ZOMBIE, 0.5, 64, 4.5);
        server.tick(400);
        for (int x = -2; x <= 2; x++)
            for (int y = 62; y <= 66; y++)
                for (int z = -2; z <= 2; z++) {
                    // After 400 ticks, exactly the carved pocket is air and every block of the
                    // shell is still standing.
                    boolean inside = Math.abs(x) < 2 && Math.abs(z) < 2 && y >= 64 && y <= 65;
                    assertEquals(inside, world.getBlockAt(x, y, z).getType() == Material.AIR, x + "," + y + "," + z);
                }
    }

    @Test
    void aCreeperWithNoBreachChanceNeverIgnites() {
        set("creeper.breach-chance", 0.0);
        set("blood-moon.mob-cap-per-player", 0);
        join("Alex", 0.5, 64, 0.5);
        fill(-2, 64, -2, 2, 66, 2, Material.BEDROCK);
        fill(-1, 64, -1, 1, 65, 1, Material.AIR);
        startMoon();
        // Outside a bedrock box with the player inside, a creeper whose breach chance is 0 never
        // ignites over 300 ticks.
        Creeper c = (Creeper) spawn(EntityType.CREEPER, 3.5, 64, 0.5);
        server.tick(300);
        assertFalse(c.isIgnited());
    }
}
