/*
 * Checks milestone delivery with a target of 2, alongside three extra global tasks. Red's
 * completion reaches the target-1 task, whose milestone id cannot be parsed, so nothing is
 * delivered. Blue's completion brings the count to 2 and completes the milestone for both teams,
 * with one announcement each. On stop the milestone is saved to allTimeMilestones in the form it
 * was entered.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MilestoneTest {

    @Test
    void reachingTheTargetCompletesTheMilestoneForAllAndAnnouncesIt(@TempDir Path world) throws Exception {
        Host host = new Host(world, 2, false);
        host.addTask(0x5000L, "#1A2B", "not a quest", 1);
        // These two tasks track the goal and milestone quests with a target of 9 and no milestone.
        // They only let the check below see whether the mod's own completions get counted.
        host.addTask(0x6000L, "#2B3C", "", 9);
        host.addTask(0x7000L, "#3C4D", "", 9);
        host.server.start();
        class_3222 red = host.join("red");
        class_3222 blue = host.join("blue");
        host.complete(red, TRACKED);
        assertFalse(host.completed(red, MILESTONE), "an invalid milestone id delivers nothing");
        host.complete(blue, TRACKED);

        for (class_3222 player : List.of(red, blue)) {
            assertTrue(host.completed(player, MILESTONE));
            assertEquals(List.of("\u2605 Global Milestone! Target reached server-wide \u2014 milestone unlocked for everyone!"),
                    player.messages.stream().map(Object::toString).toList());
        }
        // GOAL is completed by the task's synced progress and MILESTONE by the delivery. Both are
        // tracked here, yet both counts stay 0.
        assertEquals(0, count(GOAL) + count(MILESTONE), "the mod's own completions are not counted");

        host.server.stop();
        assertEquals("[\"0x3C4D\"]", JsonParser.parseString(host.read("globaltracker_pending.json"))
                .getAsJsonObject().get("allTimeMilestones").toString());
    }
}
