package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.almetia.data.GlobalQuestTracker;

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
        host.team(red);
        host.server.start();
        assertEquals(3, count(TRACKED));
        assertEquals(3, host.team(red).getProgress(host.task), "synced on start");

        host.server.stop();
        assertEquals("{\"counts\":{\"1A2B\":3}}", host.read("globaltracker_counts.json").replaceAll("\\s", ""));

        GlobalQuestTracker.getInstance().setCount(TRACKED, 0);
        new MinecraftServer(world).start();
        assertEquals(3, count(TRACKED));
    }
}
