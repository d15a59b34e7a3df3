// Stand-in for the Paper API: only what NexusScheduler uses.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {}
