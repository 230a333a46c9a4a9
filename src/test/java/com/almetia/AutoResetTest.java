/*
 * Checks auto reset with a target of 2. The second team's completion of the tracked quest delivers
 * the milestone to each team. It then sets the global count back to 0, and for every team it
 * clears the tracked quest's completion and that quest's task progress, so the next completion
 * counts from 1.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoResetTest {

    @Test
    void reachingTheTargetResetsTheCountAndTheTrackedQuestForEveryTeam(@TempDir Path world) throws Exception {
        Host host = new Host(world, 2, true);
        // This task gives the tracked quest progress that the reset must clear. Progress is keyed
        // by the task id 0x1A2C, and the constructor does not add the task to the quest, so the
        // next line does.
        Task step = new Task(0x1A2CL, host.file.getQuest(TRACKED)) {
            public TaskType getType() { return null; }
            public class_2561 getAltTitle() { return null; }
        };
        host.file.getQuest(TRACKED).getTasks().add(step);
        host.server.start();
        class_3222 red = host.join("red");
        class_3222 blue = host.join("blue");
        for (class_3222 player : List.of(red, blue)) {
            host.team(player).setProgress(step, 1);
            host.complete(player, TRACKED);
        }

        assertEquals(0, count(TRACKED));
        for (class_3222 player : List.of(red, blue)) {
            assertFalse(host.completed(player, TRACKED));
            assertEquals(0, host.team(player).getProgress(step));
            assertTrue(host.completed(player, MILESTONE));
        }
        // The reset removed red's completion, so setCompleted records it afresh and it counts as a
        // first completion again.
        host.complete(red, TRACKED);
        assertEquals(1, count(TRACKED), "the tracked quest counts again after the reset");
    }
}
