/*
 * Schedules one task of each kind through NexusScheduler on a Server installed as Bukkit's, then
 * ticks it 40 times 50 ms apart, each task printing the tick, its thread's name and its label when
 * it runs.
 */
package cc.torralin.nexuscore.components.folia;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Example: each call, on a server ticked at 50 ms a tick for 2 s. */
public class NexusSchedulerExample {
    static long tick;

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        Plugin plugin = new Plugin() {};
        NexusScheduler.runTask(plugin, print("runTask"));
        NexusScheduler.runTaskAsync(plugin, print("runTaskAsync"));
        NexusScheduler.runTaskLater(plugin, print("runTaskLater 10"), 10);
        NexusScheduler.runTaskLater(plugin, print("runTaskLater async 20"), 20, true);
        NexusScheduler.runTaskTimer(plugin, print("runTaskTimer 5, 15"), 5, 15);
        NexusScheduler.runTaskTimer(plugin, print("runTaskTimer async 10, 20"), 10, 20, true);
        // Starts at 1 because Server.tick advances its own counter before running due tasks, so
        // this value matches the server's tick.
        for (tick = 1; tick <= 40; tick++) {
            server.tick();
            Thread.sleep(50);
        }
    }

    static Runnable print(String name) {
        return () -> System.out.println("tick " + tick + " " + Thread.currentThread().getName() + ": " + name);
    }
}
