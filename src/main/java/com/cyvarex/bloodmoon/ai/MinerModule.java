package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.Settings;
import com.cyvarex.bloodmoon.ai.pathfind.PathRequest;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundGroup;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

/**
 * Digs one block at a time, with animation, sounds and cracks shown to nearby players.
 *
 * Never containers, never blacklisted blocks and never beyond the configured hardness cap.
 */
public final class MinerModule {

    private final Mob mob;
    private final BloodMoonPlugin plugin;
    private final Settings settings;

    private Block current;
    private int total;
    private int left;

    public MinerModule(Mob mob, BloodMoonPlugin plugin) {
        this.mob = mob;
        this.plugin = plugin;
        this.settings = plugin.settings();
    }

    public boolean isBreaking() { return current != null; }

    /** Tries to start digging; true also when a block is already being dug. */
    public boolean tryStart(Block b) {
        // The argument is not compared with the current block, so a different block keeps the
        // current dig going.
        if (current != null) return true;
        if (!settings.miningEnabled || !plugin.ledger().canBreak()) return false;
        if (!breakable(b)) return false;
        // The cast truncates. For hardness 1.5 × 20 this gives 30, capped at 100. minBreakTicks
        // wins even above 100.
        total = Math.max(settings.minBreakTicks,
                Math.min(100, (int) (b.getType().getHardness() * settings.ticksPerHardness)));
        left = total;
        current = b;
        return true;
    }

    private boolean breakable(Block b) {
        if (b.isPassable() || b.isLiquid()) return false;
        Material m = b.getType();
        float hard = m.getHardness();
        // Negative hardness marks unbreakable blocks.
        if (hard < 0 || hard > settings.miningHardnessCap) return false; // unbreakable or too hard
        if (PathRequest.MINE_BLACKLIST.contains(m)) return false;
        return !(b.getState() instanceof Container); // never containers
    }

    public void tick() {
        if (current == null) return;
        // A block opened by something else is dropped without recording or counting.
        if (current.isPassable() || current.isLiquid()) { // already opened by something else
            current = null;
            return;
        }
        Location c = current.getLocation().add(0.5, 0.5, 0.5);
        mob.lookAt(c.getX(), c.getY(), c.getZ());

        // left drops by 2, so a dig takes ceil(total/2) calls.
        left -= 2; // two ticks of digging per call
        if (left % 6 == 0) mob.swingMainHand();
        if (left % 8 == 0) { // hit sound matching the material
            SoundGroup sg = current.getBlockData().getSoundGroup();
            current.getWorld().playSound(c, sg.getHitSound(), 0.6f, 0.7f);
        }
        if ((left & 7) == 0 || left <= 0) {
            // This is capped at 0.99 so the crack never shows complete before removal. For total
            // 40 and left 16 it is 0.6.
            float progress = Math.min(0.99f, 1f - (float) left / total);
            for (Player p : current.getWorld().getNearbyPlayers(c, 32))
                p.sendBlockDamage(c, progress, mob.getEntityId());
        }
        if (left <= 0) finishBreak();
    }

    private void finishBreak() {
        Block b = current;
        // current is cleared first, so isBreaking is already false while the break runs.
        current = null;
        SoundGroup sg = b.getBlockData().getSoundGroup();
        b.getWorld().playSound(b.getLocation(), sg.getBreakSound(), 1f, 0.9f);
        b.getWorld().spawnParticle(Particle.BLOCK, b.getLocation().add(0.5, 0.5, 0.5), 25,
                0.3, 0.3, 0.3, b.getBlockData());

        // Records the block before removing it.
        plugin.ledger().record(b);
        plugin.ledger().countBreak();
        if (settings.restoreBlocks) b.setType(Material.AIR, true); // nessun drop
        else b.breakNaturally();
    }

    public void cancel() { current = null; }
}
