/*
 * Schedules plugin tasks through one API on both Folia and ordinary Bukkit servers. A static
 * initializer checks once for Folia's regionized server class and, when found, resolves the
 * global-region and async scheduler methods by reflection, so the class still loads without Folia
 * on the classpath. Each public method then branches on FOLIA: the Folia path invokes the cached
 * Method handles and wraps the Runnable in a Consumer, while the other path calls Bukkit's
 * scheduler directly with the arguments unchanged. Reflection failures at call time are rethrown
 * as an unchecked RuntimeException.
 */
package cc.torralin.nexuscore.components.folia;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class NexusScheduler {

    private static final boolean FOLIA;

    static {
        // Folia is detected by the presence of its regionized server class
        boolean folia;
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException e) {
            folia = false;
        }
        FOLIA = folia;

        if (FOLIA) {
            try {
                // Calling the global scheduler getter up front means a missing or broken Folia API
                // fails class initialization here, surfacing as ExceptionInInitializerError on
                // first use of the class, rather than inside a later scheduling call.
                Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);

                Class<?> globalClass = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                Class<?> asyncClass  = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
                // Loaded only to confirm the type exists; no handle to it is kept.
                Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");

                getGlobalScheduler = Bukkit.class.getMethod("getGlobalRegionScheduler");
                getAsyncScheduler  = Bukkit.class.getMethod("getAsyncScheduler");

                asyncRunNow    = asyncClass.getMethod("runNow",     Plugin.class, Consumer.class);
                asyncRunLater  = asyncClass.getMethod("runDelayed", Plugin.class, Consumer.class, long.class, TimeUnit.class);
                asyncRunTimer  = asyncClass.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class);

                globalRun      = globalClass.getMethod("run",       Plugin.class, Consumer.class);
                globalRunLater = globalClass.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                globalRunTimer = globalClass.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);

            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Failed to initialize Folia scheduler", e);
            }
        }
    }

    private NexusScheduler() {}

    /**
     * Weak keys let a scheduled task object drop out once nothing else references it, and the
     * synchronized wrapper makes add and remove thread-safe; only Folia timer tasks are ever
     * added.
     */
    private static final Set<Object> ACTIVE_TASKS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * These fields have no initializer, so the values assigned by the static block above survive;
     * adding an initializer such as null here would overwrite them, because static initializers
     * run in textual order.
     */
    private static Method getGlobalScheduler, getAsyncScheduler;
    private static Method asyncRunNow, asyncRunLater, asyncRunTimer;
    private static Method globalRun, globalRunLater, globalRunTimer;

    private static Object global() throws ReflectiveOperationException { return getGlobalScheduler.invoke(null); }
    private static Object async()  throws ReflectiveOperationException { return getAsyncScheduler.invoke(null); }

    public static void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        runTaskTimer(plugin, task, delay, period, false);
    }

    public static void runTaskTimer(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        if (FOLIA) {
            try {
                // Global Folia delays are clamped to at least one tick; for example, delay 0 and
                // period 0 run globally at 1 and 1 ticks, while the async branch receives a 0 ms
                // delay and a 50 ms period because only the period is clamped there.
                long safeDelay = Math.max(1, delay);
                long safePeriod = Math.max(1, period);
                // Folia passes its scheduled task handle to the Consumer; the handle is ignored
                // and only the Runnable runs.
                Consumer<Object> consumer = t -> task.run();
                Object scheduledTask;

                if (async) {
                    scheduledTask = asyncRunTimer.invoke(async(), plugin, consumer, getMs(delay), getMs(safePeriod), TimeUnit.MILLISECONDS);
                } else {
                    scheduledTask = globalRunTimer.invoke(global(), plugin, consumer, safeDelay, safePeriod);
                }

                ACTIVE_TASKS.add(scheduledTask);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        } else {
            // Without Folia, delay and period stay in ticks and are passed through unclamped.
            if (async) Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period);
            else Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        }
    }

    // Converts server ticks to milliseconds (50 ms per tick)
    private static long getMs(long ticks) {
        // For example, 20 ticks gives 1000 ms.
        return ticks * 50L;
    }

    public static void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskLater(plugin, task, delay, false);
    }

    public static void runTaskLater(Plugin plugin, Runnable task, long delay, boolean async) {
        if (FOLIA) {
            try {
                long safeDelay = Math.max(1, delay);
                Consumer<Object> consumer = t -> task.run();
                if (async) {
                    // The async delay goes through getMs unclamped, so 0 ticks means 0 ms, while
                    // the global branch uses the clamped safeDelay.
                    asyncRunLater.invoke(async(), plugin, consumer, getMs(delay), TimeUnit.MILLISECONDS);
                } else {
                    globalRunLater.invoke(global(), plugin, consumer, safeDelay);
                }
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        } else {
            if (async) Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delay);
            else Bukkit.getScheduler().runTaskLater(plugin, task, delay);
        }
    }

    public static void runTask(Plugin plugin, Runnable task) {
        if (FOLIA) {
            try {
                // The cast gives the lambda a target type, since Method.invoke takes Object
                // varargs.
                globalRun.invoke(global(), plugin, (Consumer<Object>) t -> task.run());
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public static void runTaskAsync(Plugin plugin, Runnable task) {
        if (FOLIA) {
            try {
                Consumer<Object> consumer = t -> task.run();
                asyncRunNow.invoke(async(), plugin, consumer);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }
}
