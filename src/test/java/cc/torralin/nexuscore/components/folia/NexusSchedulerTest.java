/*
 * Drives a fresh Server one tick at a time and checks each NexusScheduler call by the log its task
 * leaves, name@tick, plus async when it ran off the testing thread; NexusSchedulerFoliaTest
 * inherits and reruns every test.
 */
package cc.torralin.nexuscore.components.folia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/** The four jobs on a Bukkit server; NexusSchedulerFoliaTest runs them on a Folia server. */
class NexusSchedulerTest {
    static final Plugin PLUGIN = new Plugin() {};
    final Server server = new Server();
    final Thread serverThread = Thread.currentThread();
    final List<String> runs = new ArrayList<>();
    long now;

    NexusSchedulerTest() {
        Bukkit.setServer(server);
    }

    Runnable log(String name) {
        return () -> runs.add(name + "@" + now + (Thread.currentThread() == serverThread ? "" : " async"));
    }

    List<String> tick(int ticks) throws Exception {
        // The tick count is set before each server tick, so a task logs the tick it fired in.
        for (now = 1; now <= ticks; now++) server.tick();
        return runs;
    }

    @Test
    void runTaskRunsOnNextTickOnServerThread() throws Exception {
        NexusScheduler.runTask(PLUGIN, log("task"));
        assertEquals(List.of("task@1"), tick(3));
    }

    @Test
    void runTaskAsyncRunsOnNextTickOffServerThread() throws Exception {
        NexusScheduler.runTaskAsync(PLUGIN, log("task"));
        assertEquals(List.of("task@1 async"), tick(3));
    }

    @Test
    void runTaskLaterRunsOnceAfterDelay() throws Exception {
        NexusScheduler.runTaskLater(PLUGIN, log("sync"), 20);
        NexusScheduler.runTaskLater(PLUGIN, log("async"), 20, true);
        // Sync comes before async because Server.tick runs sync tasks first, then hands async ones
        // to a worker and waits for it.
        assertEquals(List.of("sync@20", "async@20 async"), tick(25));
    }

    @Test
    void runTaskTimerRunsAfterDelayThenEveryPeriod() throws Exception {
        NexusScheduler.runTaskTimer(PLUGIN, log("sync"), 2, 3);
        NexusScheduler.runTaskTimer(PLUGIN, log("async"), 2, 3, true);
        // Delay 2 gives a first run at tick 2, then period 3 adds tick 5 and tick 8, and 8 lies
        // past the 7 ticks driven.
        assertEquals(List.of("sync@2", "async@2 async", "sync@5", "async@5 async"), tick(7));
    }
}
