package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.Settings;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Builds to reach the target. Two modes:
 *
 *  • JUMP TOWER — the target is more than 2.5 blocks higher. The mob jumps on its starting block
 *    and, once above it, places a block there; it repeats with collision off until the target is
 *    in reach. With no room above its head it tries to step aside.
 *
 *  • BRIDGE — the target is about level: where the floor ahead is missing, the mob places it.
 */
public final class BuilderModule {

    private final Mob mob;
    private final BloodMoonPlugin plugin;
    private final Settings settings;

    private int nextActionAt;

    // Tower
    private boolean pillaring;
    private boolean towering;
    private int jumpDeadline;
    private Block anchor;          // starting block of the climb, where the block will be placed
    private double anchorX, anchorZ;

    public BuilderModule(Mob mob, BloodMoonPlugin plugin) {
        this.mob = mob;
        this.plugin = plugin;
        this.settings = plugin.settings();
    }

    public boolean isBusy() { return pillaring || towering; }

    public void abort() { pillaring = false; endTower(); }

    /** Turns collision back on if a tower was under way. */
    private void endTower() {
        // Collision is restored only when towering was set. A pillar jump that is never promoted
        // to a tower never disabled it.
        if (towering) mob.setCollidable(true);
        towering = false;
    }

    /** Performs ONE building action; true if this tick is spent building, false otherwise. */
    public boolean tick(int now, Player target) {
        // Switching off mid-climb clears both states and restores collision.
        if (!settings.buildingEnabled || !plugin.ledger().canPlace()) {
            pillaring = false;
            endTower();
            return false;
        }

        // Jump in progress: stay centred on the starting block.
        if (pillaring) {
            Location ml = mob.getLocation();
            Vector cur = mob.getVelocity();
            mob.setVelocity(new Vector((anchorX - ml.getX()) * 0.4, cur.getY(), (anchorZ - ml.getZ()) * 0.4));
            // anchor.getY() is the block's integer base. For an anchor at y=64 the mob must be
            // above 64.95, so the placed block fits under its feet.
            if (ml.getY() > anchor.getY() + 0.95) {        // high enough: place the block below
                pillaring = false;
                place(anchor);
            } else if (now > jumpDeadline) {
                pillaring = false;                          // jump not made in time: give up
                endTower();
            }
            // This is true even on the give-up tick, so nothing else acts on the tick the jump
            // ends.
            return true;
        }

        Location ml = mob.getLocation();
        Location tl = target.getLocation();
        double dy = tl.getY() - ml.getY();

        // Tower under way: keep going while the target stays higher.
        if (towering) {
            // When the target is no longer above, execution falls through, so this same tick can
            // still bridge.
            if (dy <= 2.5) {
                endTower();
            } else {
                Vector cur = mob.getVelocity();
                mob.setVelocity(new Vector((anchorX - ml.getX()) * 0.35, cur.getY(), (anchorZ - ml.getZ()) * 0.35));
                // The next jump waits for the interval and for landing. A ceiling stops the tower.
                if (now >= nextActionAt && mob.isOnGround() && !launchJump(now, ml)) {
                    endTower();
                }
                return true;
            }
        }
        if (now < nextActionAt) return false;

        // Target more than 2.5 blocks higher: jump tower.
        if (dy > 2.5 && mob.isOnGround()) {
            if (launchJump(now, ml)) {
                towering = true;
                // launchJump has already set pillaring, so the next tick enters the jump branch.
                mob.setCollidable(false);   // niente collisioni durante la salita
                return true;
            }
            // A false result means this tick did nothing and the caller may act.
            return sideStep(ml);   // ceiling above: try to step aside
        }
        double ddx = tl.getX() - ml.getX();
        double ddz = tl.getZ() - ml.getZ();

        // Target about level: place the missing floor ahead.
        if (Math.abs(dy) <= 2.5 && (Math.abs(ddx) > 1.4 || Math.abs(ddz) > 1.4) && mob.isOnGround()) {
            // The step is along the dominant axis only, never diagonal, and ties go to X. For
            // ddx=3 and ddz=-5 this gives sx=0 and sz=-1.
            int sx = Math.abs(ddx) >= Math.abs(ddz) ? (int) Math.signum(ddx) : 0;
            int sz = sx == 0 ? (int) Math.signum(ddz) : 0;
            Block feet = ml.getBlock();
            Block aheadFloor = feet.getRelative(sx, -1, sz);
            Block ahead = feet.getRelative(sx, 0, sz);
            // The floor is placed only if the body space ahead is open, never into a wall.
            if ((aheadFloor.isPassable() || aheadFloor.isLiquid()) && ahead.isPassable()) {
                place(aheadFloor);
                nextActionAt = now + settings.placeIntervalTicks;
                // A small push toward the block just placed.
                mob.setVelocity(new Vector(sx * 0.15, mob.getVelocity().getY(), sz * 0.15));
                return true;
            }
        }
        return false;
    }

    private boolean launchJump(int now, Location ml) {
        // Room above the head for the jump
        for (int i = 2; i <= 3; i++) {
            // Offsets 2 and 3 above the feet must be free for the head after rising one block.
            if (!ml.clone().add(0, i, 0).getBlock().isPassable()) return false;
        }
        // The block at the feet becomes the spot for the next block
        anchor = ml.getBlock();
        anchorX = anchor.getX() + 0.5;
        anchorZ = anchor.getZ() + 0.5;
        pillaring = true;
        // 14 ticks at 20 per second is 0.7 s.
        jumpDeadline = now + 14;   // gives up if not there within ~0.7 s
        nextActionAt = now + settings.placeIntervalTicks;
        mob.setGravity(true);
        // Push toward the block's centre and jump straight up
        mob.setVelocity(new Vector((anchorX - ml.getX()) * 0.4, 0.45, (anchorZ - ml.getZ()) * 0.4));
        return true;
    }

    /**
     * Ceiling above: looks for a nearby block with a solid floor and open space above.
     */
    private boolean sideStep(Location ml) {
        Block feet = ml.getBlock();
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        // & 7 yields 0..7 even for a negative hash, so each mob always starts from the same
        // direction.
        int start = mob.getUniqueId().hashCode() & 7;   // each mob starts from a different direction
        for (int k = 0; k < dirs.length; k++) {
            int[] d = dirs[(start + k) & 7];
            Block dest = feet.getRelative(d[0], 0, d[1]);
            Block floor = dest.getRelative(0, -1, 0);
            if (floor.isPassable() || floor.isLiquid()) continue;
            boolean open = true;                    // five blocks of air above the destination
            for (int i = 0; i <= 4; i++) if (!dest.getRelative(0, i, 0).isPassable()) { open = false; break; }
            if (!open) continue;
            mob.setVelocity(new Vector(d[0] * 0.22, mob.getVelocity().getY(), d[1] * 0.22));
            return true;
        }
        return false;
    }

    private void place(Block b) {
        // Occupied blocks are skipped before recording, so the ledger counts only real placements.
        // Recording comes before setType, while the block still has its previous type.
        if (!b.isPassable() && !b.isLiquid()) return;
        plugin.ledger().record(b);
        b.setType(settings.buildBlock, true);
        plugin.ledger().countPlace();
        mob.swingMainHand();
        b.getWorld().playSound(b.getLocation(), b.getBlockData().getSoundGroup().getPlaceSound(), 0.9f, 0.8f);
    }
}
