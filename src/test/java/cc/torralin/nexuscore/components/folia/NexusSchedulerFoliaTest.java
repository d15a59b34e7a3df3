package cc.torralin.nexuscore.components.folia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Folia mode: the inherited jobs (async, 20 ticks is 1000 ms), and the clamp. */
class NexusSchedulerFoliaTest extends NexusSchedulerTest {

    @Test
    void globalRegionClampsDelayAndPeriodBelowOneTick() throws Exception {
        NexusScheduler.runTaskLater(PLUGIN, log("later"), 0);
        NexusScheduler.runTaskTimer(PLUGIN, log("timer"), -5, 0);
        assertEquals(List.of("later@1", "timer@1", "timer@2", "timer@3"), tick(3));
    }
}
