/*
 * Checks delivery to teams that join late, with a target of 1. Red's completion reaches the
 * target, and green, joining afterwards, gets the milestone on join. Once a delivery is recorded
 * for green, green does not get the milestone again after it is removed and green rejoins. A
 * server on another world folder keeps its own pending file.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LateTeamTest {

    @Test
    void aTeamJoiningAfterAMilestoneReceivesItOnce(@TempDir Path world) throws Exception {
        Host host = new Host(world, 1, false);
        // The seeded all-time entry is not a quest id. The check below expects it in green's
        // delivered list next to the real milestone.
        host.write("globaltracker_pending.json", "{\"allTimeMilestones\": [\"oops!\"]}");
        host.server.start();
        host.complete(host.join("red"), TRACKED);

        class_3222 green = host.join("green");
        assertTrue(host.completed(green, MILESTONE));
        // Removing the completion and joining again, with the same team UUID derived from the
        // name, shows the delivery is remembered per team and not re-sent.
        host.team(green).setCompleted(MILESTONE, null);
        host.join("green");
        assertFalse(host.completed(green, MILESTONE), "delivered once only");

        host.server.stop();
        // The replace turns either order of the two entries into one form, so the check does not
        // depend on the list's order.
        assertEquals("[\"oops!\",\"0x3C4D\"]", JsonParser.parseString(host.read("globaltracker_pending.json"))
                .getAsJsonObject().getAsJsonObject("deliveredPerTeam").get(green.teamId.toString()).toString()
                .replace("[\"0x3C4D\",\"oops!\"]", "[\"oops!\",\"0x3C4D\"]"));

        // The new folder has no pending file, so blue has no milestone until its own completion
        // reaches the target there.
        host.server = new MinecraftServer(world.resolve("other"));
        host.server.start();
        class_3222 blue = host.join("blue");
        assertFalse(host.completed(blue, MILESTONE), "another world has no milestone yet");
        host.complete(blue, TRACKED);
        host.server.stop();
        assertTrue(Files.readString(world.resolve("other/ftbquests/globaltracker_pending.json")).contains("0x3C4D"));
    }
}
