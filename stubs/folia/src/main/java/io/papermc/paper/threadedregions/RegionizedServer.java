// Stand-in: on the class path, this class marks the server as Folia.
package io.papermc.paper.threadedregions;

public class RegionizedServer {}
