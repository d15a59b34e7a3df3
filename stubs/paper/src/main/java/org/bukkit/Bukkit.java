// Stand-in for the Bukkit API: hands out the schedulers of the stand-in server set.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server server) { Bukkit.server = server; }

    public static BukkitScheduler getScheduler() { return server; }

    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server; }

    public static AsyncScheduler getAsyncScheduler() { return server; }
}
