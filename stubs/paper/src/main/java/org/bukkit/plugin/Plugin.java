// Stand-in for the Bukkit API: only what NexusScheduler uses.
package org.bukkit.plugin;

public interface Plugin {}
