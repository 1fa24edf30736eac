package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.ai.pathfind.PathRequest;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One cross-mob supervisor. Each tick it time-slices the pathfinding queue under a per-tick
 * node budget (round-robin, each request getting a slice), then steps every registered brain.
 */
public final class SwarmController extends BukkitRunnable {
    private final BloodMoonPlugin plugin;
    private final Map<UUID, MobBrain> brains = new LinkedHashMap<>();
    private final ArrayDeque<PathRequest> queue = new ArrayDeque<>();
    private int tick;

    public SwarmController(BloodMoonPlugin plugin) { this.plugin = plugin; }

    @Override public void run() {
        tick++;
        // --- path queue slice ---
        int q = queue.size();
        int budget = plugin.settings().nodeBudgetPerTick;
        // Adaptive: under heavy path backlog, raise the budget for this tick.
        if (q > 6) budget += Math.min(budget * 3, q * 220);
        // The budget is split over at most 10 requests, and a slice is never below 250. With 4200
        // and 10 queued, each slice is 420. An empty queue divides by 1.
        int slice = Math.max(250, budget / Math.max(1, Math.min(q, 10)));
        // Unfinished requests are re-queued, so this caps the loop at one pass over the backlog
        // plus one more turn.
        int rotations = q + 1;
        while (budget > 0 && !queue.isEmpty() && rotations-- > 0) {
            PathRequest r = queue.poll();
            int spend = Math.min(slice, budget);
            int left = r.step(spend);
            // Only nodes actually expanded are charged. A request that finished early returns its
            // unused share to the budget.
            budget -= (spend - Math.max(0, left));
            if (r.isDone()) r.complete();
            else queue.add(r); // round-robin fairness
        }

        // --- brains (each ticks every other tick) ---
        for (Iterator<MobBrain> it = brains.values().iterator(); it.hasNext(); ) {
            MobBrain b = it.next();
            // Invalid brains are culled on every tick, including the ticks where they skip
            // thinking.
            if (!b.valid()) {
                b.release();
                it.remove();
                continue;
            }
            // The offset spreads brains over alternate ticks so roughly half of them think each
            // tick.
            if (((tick + b.offset()) & 1) != 0) continue;
            try {
                b.tick(tick);
            } catch (Exception ex) {
                // A broken brain must never take the supervisor down with it.
                plugin.getLogger().warning("Brain tick failed for " + b.mob().getType() + ": " + ex);
                b.release();
                it.remove();
            }
        }
    }

    public int currentTick() {
        return tick;
    }

    public void submit(PathRequest request) {
        // Backpressure: when the queue is full, drop the new request instead of letting it snowball.
        if (queue.size() >= 256) {
            request.abandon();
            request.complete(); // the caller still hears back, with no path
            return;
        }
        int q = queue.size();
        if (q > 12) {
            // Under backlog each request accepts fewer nodes so every mob still returns a path in finite time.
            request.capNodes(Math.max(600, plugin.settings().maxNodesPerPath / (1 + (q / 12))));
        }
        queue.add(request);
    }

    public boolean addBrain(MobBrain brain) {
        return brains.putIfAbsent(brain.mob().getUniqueId(), brain) == null;
    }

    public int size() {
        return brains.size();
    }

    public int queueSize() {
        return queue.size();
    }

    /**
     * This is the map's live view, so removals through it change the registry.
     */
    public Collection<MobBrain> brains() {
        return brains.values();
    }

    /** Shed all brains of the given world without waiting for the next tick's cull. */
    public void releaseWorld(World world) {
        // Removal goes through the iterator so the map can shrink while it is being walked.
        for (Iterator<MobBrain> it = brains.values().iterator(); it.hasNext(); ) {
            MobBrain b = it.next();
            if (b.mob().getWorld().equals(world)) {
                b.release();
                it.remove();
            }
        }
    }

    public void releaseAll() {
        brains.values().forEach(MobBrain::release);
        brains.clear();
        queue.clear();
    }
}
