// Stand-in for the Bukkit API: only what NexusScheduler uses.
package org.bukkit.scheduler;

public interface BukkitTask {}
