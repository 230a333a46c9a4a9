/*
 * Checks that every team's global-task progress shows the global count, capped at the target of 2,
 * and that reaching the target completes the goal quest for each team.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressSyncTest {

    @Test
    void everyTeamShowsTheCountCappedAtTheTargetAndCompletesTheQuest(@TempDir Path world) throws Exception {
        Host host = new Host(world, 2, false);
        host.server.start();
        class_3222 red = host.join("red");
        class_3222 blue = host.join("blue");
        host.complete(red, TRACKED);
        assertEquals(1, host.team(blue).getProgress(host.task));
        assertFalse(host.completed(blue, GOAL));

        class_3222 green = host.join("green");
        // Green joins after one completion, so its team gets a progress of 1 on join.
        assertEquals(1, host.team(green).getProgress(host.task), "synced on join");
        host.complete(blue, TRACKED);
        host.complete(green, TRACKED);
        // Three completions make a count of 3, but the progress checked below stays at the target
        // of 2.
        assertEquals(3, count(TRACKED));
        for (class_3222 player : List.of(red, blue, green)) {
            assertEquals(2, host.team(player).getProgress(host.task));
            assertTrue(host.completed(player, GOAL));
        }
    }
}
