// Stand-in for a Bukkit/Paper server: its schedulers, run one tick at a time.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements BukkitScheduler, GlobalRegionScheduler, AsyncScheduler {
    private record Task(Consumer<? super Task> body, boolean async, long period) implements BukkitTask, ScheduledTask {}

    private final Map<Long, List<Task>> queue = new HashMap<>();
    private long tick;

    // A delay below 1 means the next tick; a period of 0 or less means the task runs once.
    private synchronized Task schedule(Task task, long delay) {
        queue.computeIfAbsent(tick + Math.max(1, delay), due -> new ArrayList<>()).add(task);
        return task;
    }

    private Task schedule(Runnable task, boolean async, long delay, long period) {
        return schedule(new Task(t -> task.run(), async, period), delay);
    }

    // Runs one tick: sync tasks on this thread, then async ones on a worker, waited for at most 10 s.
    public void tick() throws InterruptedException {
        List<Task> due;
        synchronized (this) {
            due = queue.getOrDefault(++tick, List.of());
            queue.remove(tick);
        }
        List<Task> async = new ArrayList<>();
        for (Task task : due) {
            if (task.period > 0) schedule(task, task.period);
            if (task.async) async.add(task);
            else task.body.accept(task);
        }
        if (async.isEmpty()) return;
        // Async tasks of a tick run in order on one new thread and the tick waits for them, unlike
        // Bukkit and Paper, which run them on a pool without holding up the tick.
        Thread worker = new Thread(() -> async.forEach(task -> task.body.accept(task)), "async-worker");
        worker.start();
        worker.join(10_000);
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, false, 1, 0); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(task, true, 1, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, false, delay, 0); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(task, true, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, false, delay, period); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, true, delay, period); }

    // Global region: a delay below 1 tick is refused.
    private ScheduledTask global(Consumer<ScheduledTask> task, long delay, long period) {
        if (delay < 1) throw new IllegalArgumentException("delay < 1 tick");
        return schedule(new Task(task, false, period), delay);
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return global(task, 1, 0); }
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) { return global(task, delayTicks, 0); }
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) { return global(task, initialDelayTicks, periodTicks); }

    // Async scheduler: time counted at 50 ms a tick.
    private static long ticks(long time, TimeUnit unit) { return unit.toMillis(time) / 50; }

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(new Task(task, true, 0), 1); }
    /**
     * Time is cut to whole 50 ms ticks, so 120 ms gives 2 ticks and under 50 ms gives the next
     * tick, whereas Paper times async tasks in real time.
     */
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) { return schedule(new Task(task, true, 0), ticks(delay, unit)); }
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) { return schedule(new Task(task, true, ticks(period, unit)), ticks(initialDelay, unit)); }
}
