/*
 * Checks that counts load from the world's counts file on start and are saved to it on stop. A key
 * that is not a quest id is dropped on load, so only 1A2B is written back. The loaded count is
 * also pushed into the progress of a team that existed before start. A server on a different
 * folder starts at 0 and saves that folder's file while it runs.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.almetia.data.GlobalQuestTracker;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    @Test
    void countsLoadOnStartAndAreSavedOnStop(@TempDir Path world) throws Exception {
        Host host = new Host(world, 5, false);
        host.write("globaltracker_counts.json", "{\"counts\": {\"0x1A2B\": 3, \"bad id\": 7}}");
        class_3222 red = new class_3222("red", null);
        // Red's team is created before start without joining, so only the sync done on start can
        // give it progress.
        host.team(red);
        host.server.start();
        assertEquals(3, count(TRACKED));
        assertEquals(3, host.team(red).getProgress(host.task), "synced on start");

        host.server.stop();
        assertEquals("{\"counts\":{\"1A2B\":3}}", host.read("globaltracker_counts.json").replaceAll("\\s", ""));

        // Zeroing the count in memory shows that the 3 seen after the restart comes from the saved
        // file.
        GlobalQuestTracker.getInstance().setCount(TRACKED, 0);
        host.server = new MinecraftServer(world);
        host.server.start();
        assertEquals(3, count(TRACKED));

        host.server.stop();
        host.server = new MinecraftServer(world.resolve("other"));
        host.server.start();
        assertEquals(0, count(TRACKED), "another world starts without this world's counts");
        host.complete(red, TRACKED);
        Path saved = world.resolve("other/ftbquests/globaltracker_counts.json");
        // Polls up to 100 times at 50 ms intervals, about five seconds, because the file may be
        // written some time after the completion.
        for (int i = 0; i < 100 && !Files.exists(saved); i++) Thread.sleep(50);
        assertTrue(Files.exists(saved), "saved while the other world runs");
    }
}
