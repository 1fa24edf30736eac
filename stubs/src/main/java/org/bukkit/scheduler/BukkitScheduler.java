// Stands in for the Paper server API: the main-thread scheduler, driven by the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + delay, period);
        tasks.add(t);
        return t;
    }

    /** Runs the tasks due at the next tick, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextRun > tick) continue;
            t.task.run();
            if (t.period > 0) t.nextRun = tick + t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    public void cancelAll() { tasks.clear(); }
}
