/*
 * Finds a block path for one mob toward a goal block using A* over packed block coordinates, where
 * each node also records the movement mode needed to stand there. The constructor seeds the open
 * heap with the mob's current block. A caller then invokes step with a node budget again and
 * again, each call resuming from the heap and node map kept in the fields, until isDone turns
 * true. Every exit goes through finish, which stores a full path, the path to the node closest to
 * the goal, or null, and complete later hands that stored result to the callback. capNodes may
 * lower the expansion limit between steps, and abandon ends the search with null.
 */
package com.cyvarex.bloodmoon.ai.pathfind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.Mob;

/**
 * A resumable A* search. One instance equals one path. It runs on the main thread in small
 * node budgets so a single digging, climbing, swimming mob cannot lag the server. Search state
 * (open heap + node map) lives in this object between ticks.
 * <p>
 * Besides walking, it expands climbing, swimming, ceiling movement, falling and mining through blocks.
 */
public final class PathRequest {
    /**
     * Block types the search never plans to break, whatever their hardness and whatever
     * hardnessCap allows.
     */
    public static final Set<Material> MINE_BLACKLIST = EnumSet.of(
            Material.BEDROCK, Material.OBSIDIAN, Material.CRYING_OBSIDIAN, Material.BARRIER,
            Material.CHEST, Material.TRAPPED_CHEST, Material.ENDER_CHEST, Material.BARREL,
            Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER, Material.BEACON,
            Material.SPAWNER, Material.END_PORTAL_FRAME, Material.REINFORCED_DEEPSLATE,
            Material.ANVIL, Material.ENCHANTING_TABLE, Material.RESPAWN_ANCHOR);

    /**
     * Horizontal offsets as {dx, dz}: the first four are cardinal and the last four diagonal, an
     * order expand depends on when it adds up and down variants only for indices below 4.
     */
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private final World world;
    private final Mob mob;
    private final int gx, gy, gz;
    private final int height;
    private final boolean allowMine, allowClimb, allowCeiling, openDoors;
    private final double hardnessCap;
    private final Consumer<List<PathStep>> callback;

    private static final class Node {
        final long key;
        final int x, y, z;
        final MoveMode mode;
        final double g, f;
        final Node parent;
        boolean closed;

        Node(long key, int x, int y, int z, MoveMode mode, double g, double f, Node parent) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.z = z;
            this.mode = mode;
            this.g = g;
            this.f = f;
            this.parent = parent;
        }
    }

    /**
     * Min-heap on f = g + heuristic. When a node's cost is later improved, the old entry stays in
     * the heap, a new entry is added, and step skips the stale one when it is polled.
     */
    private final PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
    /**
     * Maps each packed position to its latest, cheapest-known node, so step can compare a polled
     * node against this entry to spot stale heap entries.
     */
    private final Map<Long, Node> nodes = new HashMap<>();
    private final int minY, maxY;
    private final double startH;
    /**
     * True only when the goal lies more than three blocks below the start, which makes downward
     * digging cheaper in tryStep.
     */
    private final boolean goalBelow;
    /**
     * The closed node with the lowest heuristic so far, used as a fallback path end when the
     * search stops without reaching the goal.
     */
    private Node best;
    private double bestH = Double.MAX_VALUE;
    private int expanded;
    private int sinceImprove;
    private int nodeCap;
    private boolean done;
    private List<PathStep> result;

    public PathRequest(Mob mob, Location goal, int height, boolean allowMine, boolean allowClimb,
                       boolean allowCeiling, boolean openDoors, double hardnessCap, int maxNodes,
                       Consumer<List<PathStep>> callback) {
        this.mob = mob;
        this.world = mob.getWorld();
        this.gx = goal.getBlockX();
        this.gy = goal.getBlockY();
        this.gz = goal.getBlockZ();
        this.height = height;
        this.allowMine = allowMine;
        this.allowClimb = allowClimb;
        this.allowCeiling = allowCeiling;
        this.openDoors = openDoors;
        this.hardnessCap = hardnessCap;
        this.callback = callback;
        this.minY = world.getMinHeight();
        this.maxY = world.getMaxHeight();

        Location l = mob.getLocation();
        int sx = l.getBlockX(), sy = l.getBlockY(), sz = l.getBlockZ();
        this.startH = heuristic(sx, sy, sz);
        // With a start at y 70 the test is gy < 67, so a goal at y 66 sets it and a goal at y 67
        // does not.
        this.goalBelow = gy < sy - 3;
        this.nodeCap = maxNodes;

        long key = pack(sx, sy, sz);
        Node start = new Node(key, sx, sy, sz, classify(sx, sy, sz), 0d, startH, null);
        nodes.put(key, start);
        open.add(start);
    }

    public void capNodes(int cap) {
        // The cap only ever shrinks and never drops below 400: with a current cap of 2000,
        // capNodes(300) sets 400 and capNodes(5000) keeps 2000.
        this.nodeCap = Math.min(this.nodeCap, Math.max(400, cap));
    }

    public boolean isDone() {
        return done;
    }

    public void abandon() {
        finish(null);
    }

    public void complete() {
        // Callback failures are logged, not thrown. The result may be null after an abandon, a
        // stall or a lost mob.
        try {
            callback.accept(result);
        } catch (Exception ex) {
            Bukkit.getLogger().warning("Path callback failed for " + mob.getType() + ": " + ex);
        }
    }

    /** Spend up to {@code budget} node expansions. Returns leftover budget. */
    public int step(int budget) {
        // A finished request, or one whose mob is gone, spends nothing, so the whole budget is
        // returned.
        if (done) return budget;
        if (!mob.isValid()) {
            finish(null);
            return budget;
        }
        while (budget > 0) {
            Node n = open.poll();
            if (n == null) {
                finish(buildBest());
                return budget;
            }
            // Skips heap entries replaced by a cheaper node for the same key, and nodes already
            // expanded.
            if (nodes.get(n.key) != n || n.closed) continue;
            n.closed = true;
            expanded++;
            budget--;

            double h = heuristic(n.x, n.y, n.z);
            if (h < bestH - 0.01) {
                bestH = h;
                best = n;
                sinceImprove = 0;
            } else if (++sinceImprove > 500 + (nodeCap / 5)) {
                finish(buildBest());
                return budget;
            }
            // A heuristic of 1.8 is a straight-line distance of about 1.71 blocks, so the path
            // ends next to the goal rather than on it.
            if (h <= 1.8) {
                finish(build(n));
                return budget;
            }
            if (expanded >= nodeCap) {
                finish(buildBest());
                return budget;
            }
            expand(n);
        }
        // The budget is fully spent and the search is still open, so the caller must call step
        // again.
        return 0;
    }

    /**
     * Tries up to 18 moves: 8 level moves, up and down moves in the 4 cardinal directions only,
     * and straight up and down.
     */
    private void expand(Node n) {
        for (int i = 0; i < DIRS.length; i++) {
            int dx = DIRS[i][0], dz = DIRS[i][1];
            tryStep(n, dx, 0, dz);
            if (i < 4) {
                tryStep(n, dx, 1, dz);
                tryStep(n, dx, -1, dz);
            }
        }
        tryStep(n, 0, 1, 0);
        tryStep(n, 0, -1, 0);
    }

    private void tryStep(Node n, int dx, int dy, int dz) {
        int x = n.x + dx, y = n.y + dy, z = n.z + dz;
        // The whole body, height blocks tall, must fit inside the world's vertical range.
        if (y < minY || y + height > maxY) return;
        if (!world.isChunkLoaded(x >> 4, z >> 4)) return;

        boolean diag = dx != 0 && dz != 0;
        boolean vertical = dx == 0 && dz == 0;
        // Diagonal moves never mine, so a diagonal into any solid block is illegal.
        double mineCost = enterCost(x, y, z, allowMine && !diag);
        if (mineCost < 0) return;

        // forbid corner cutting on diagonals
        if (diag) {
            // Both orthogonal neighbours at the current level must be fully open, and a door there
            // blocks too, since its cost is nonzero.
            if (enterCost(n.x + dx, n.y, n.z, false) != 0) return;
            if (enterCost(n.x, n.y, n.z + dz, false) != 0) return;
        }

        MoveMode mode = classify(x, y, z);
        // unsupported air nodes may only be entered by falling
        if (mode == MoveMode.AIR && dy >= 0) return;
        if (n.mode == MoveMode.AIR && dy > 0) return;
        // straight up only while climbing or clinging to a ceiling
        if (vertical && dy > 0 && mode != MoveMode.CLIMB && mode != MoveMode.CEILING) return;

        double base = switch (mode) {
            case GROUND -> 1.0;
            case SWIM -> 1.45;
            case CLIMB -> 1.8;
            case CEILING -> 2.1;
            case AIR -> 0.7;
        };
        // For example, a diagonal ground move costs 1.41, and a cardinal swim upward costs 1.45 +
        // 0.4 = 1.85.
        if (diag) base *= 1.41;
        if (dy > 0) base += 0.4; // jumps cost
        // A dig cost of 2.95 drops to about 1.33 for a downward move.
        if (mineCost > 0 && goalBelow && dy < 0) mineCost *= 0.45; // digging down is cheaper when the goal is below
        double g = n.g + base + mineCost;

        long key = pack(x, y, z);
        Node existing = nodes.get(key);
        // An equal or cheaper route to this position is already known. A cheaper new route
        // replaces the map entry, even for a closed node, which reopens that position.
        if (existing != null && existing.g <= g + 1e-6) return;
        Node nn = new Node(key, x, y, z, mode, g, g + heuristic(x, y, z), n);
        nodes.put(key, nn);
        open.add(nn);
    }

    /**
     * @return 0 if free, -1 if illegal, else the extra cost of doors and blocks to break. When
     * {@code mine} is false any solid non-door block makes the move illegal.
     */
    private double enterCost(int x, int y, int z, boolean mine) {
        // Each block of the body column is checked in turn. Lava rejects the move at once,
        // passable or liquid blocks are free, and an Openable block adds 0.5 when doors may be
        // opened. Anything else needs mining at 1.6 + 0.9 × hardness, so hardness 2 adds 3.4.
        if (!world.isChunkLoaded(x >> 4, z >> 4)) return -1;
        double extra = 0;
        for (int i = 0; i < height; i++) {
            Block b = world.getBlockAt(x, y + i, z);
            if (b.getType() == Material.LAVA) return -1; // lethal, not negotiable here
            if (b.isPassable() || b.isLiquid()) continue;
            if (openDoors && b.getBlockData() instanceof Openable) {
                extra += 0.5;
                continue;
            }
            if (!mine) return -1;
            Material m = b.getType();
            float hard = m.getHardness();
            if (hard < 0 || hard > hardnessCap || MINE_BLACKLIST.contains(m)) return -1;
            extra += 1.6 + hard * 0.9;
        }
        return extra;
    }

    private MoveMode classify(int x, int y, int z) {
        // Modes are tried in priority order, so a solid floor makes the node GROUND even beside a
        // wall or in liquid.
        if (solid(x, y - 1, z)) return MoveMode.GROUND;
        Block foot = world.getBlockAt(x, y, z);
        if (foot.isLiquid()) return MoveMode.SWIM;
        if (allowClimb && wallAdjacent(x, y, z)) return MoveMode.CLIMB;
        // Ceiling movement needs the block just above the body, at y + height, to be solid.
        if (allowCeiling && solid(x, y + height, z)) return MoveMode.CEILING;
        return MoveMode.AIR;
    }

    private boolean wallAdjacent(int x, int y, int z) {
        for (int i = 0; i < height; i++) {
            int yy = y + i;
            if (solid(x + 1, yy, z) || solid(x - 1, yy, z) || solid(x, yy, z + 1) || solid(x, yy, z - 1))
                return true;
        }
        return false;
    }

    private boolean solid(int x, int y, int z) {
        // Anything outside the world's height range or in an unloaded chunk counts as not solid.
        if (y < minY || y >= maxY || !world.isChunkLoaded(x >> 4, z >> 4)) return false;
        Block b = world.getBlockAt(x, y, z);
        return !b.isPassable() && !b.isLiquid();
    }

    /** Euclidean distance to the goal, scaled up slightly. */
    private double heuristic(int x, int y, int z) {
        double dx = gx - x, dy = gy - y, dz = gz - z;
        // For a goal 3 blocks east and 4 up this gives 5 × 1.05 = 5.25, and the extra 5% pulls the
        // search toward the goal at the price of not always finding the cheapest path.
        return Math.sqrt(dx * dx + dy * dy + dz * dz) * 1.05;
    }

    private long pack(int x, int y, int z) {
        // Packs x and z into 26 bits each, at bits 38 to 63 and 12 to 37, and y - minY into the
        // low 12 bits, so with minY -64 a y of 70 stores 134.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | ((long) (y - minY) & 0xFFF);
    }

    private void finish(List<PathStep> path) {
        done = true;
        result = path;
    }

    private List<PathStep> buildBest() {
        // The heuristic must improve by at least 1.5, so with startH 20 the best node must be at
        // 18.5 or less, else the result is null.
        if (best == null || bestH > startH - 1.5) return null; // no meaningful progress
        return build(best);
    }

    private List<PathStep> build(Node n) {
        List<PathStep> steps = new ArrayList<>();
        // Walks parent links from the end node back to the start, then reverses them so the list
        // runs from start to end and includes the start block.
        for (Node c = n; c != null; c = c.parent) steps.add(new PathStep(c.x, c.y, c.z, c.mode));
        Collections.reverse(steps);
        return steps;
    }
}
