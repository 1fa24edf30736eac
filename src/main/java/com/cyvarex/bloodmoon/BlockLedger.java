package com.cyvarex.bloodmoon;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Remembers every block the horde changes during a blood moon night while restoring is on, so that
 * it can be put back, and keeps the night's mining and building budgets.
 */
public final class BlockLedger {

    private final BloodMoonPlugin plugin;
    /**
     * The state of each changed block from before its first change since the last restore; a
     * later record of the same block keeps the first.
     */
    private final Map<Block, BlockData> original = new LinkedHashMap<>();
    private int broken;
    private int placed;

    public BlockLedger(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    /** Keeps the block only while restoring is on; the decision is taken here, once. */
    public void record(Block b) {
        if (plugin.settings().restoreBlocks) original.putIfAbsent(b, b.getBlockData());
    }

    public void recordAll(List<Block> blocks) {
        for (Block b : blocks) record(b);
    }

    public void countBreak() { broken++; }

    public void countPlace() { placed++; }

    /** A budget of 0 means no limit. */
    public boolean canBreak() {
        int max = plugin.settings().maxBlocksPerNight;
        return max <= 0 || broken < max;
    }

    public boolean canPlace() {
        int max = plugin.settings().maxPlacedPerNight;
        return max <= 0 || placed < max;
    }

    public void resetBudget() {
        broken = 0;
        placed = 0;
    }

    /** Puts back the world's recorded blocks and forgets them. */
    public void restoreWorld(World w) {
        for (Iterator<Map.Entry<Block, BlockData>> it = original.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Block, BlockData> e = it.next();
            if (!e.getKey().getWorld().equals(w)) continue;
            e.getKey().setBlockData(e.getValue(), false);
            it.remove();
        }
    }

    /** On disable: puts back every block still recorded, in any world. */
    public void restoreAllNow() {
        original.forEach((b, data) -> b.setBlockData(data, false));
        original.clear();
    }
}
