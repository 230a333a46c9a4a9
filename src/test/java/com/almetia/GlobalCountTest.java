/*
 * Checks that completing an untracked quest adds nothing and that a tracked quest counts once per
 * team. Red's repeat completion is not recorded, because the id is already in its completed map,
 * so two teams give a count of 2.
 */
package com.almetia;

import static com.almetia.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalCountTest {

    @Test
    void countsEachTeamsFirstCompletionOfATrackedQuestAndSavesIt(@TempDir Path world) throws Exception {
        Host host = new Host(world, 5, false);
        host.server.start();
        class_3222 red = host.join("red");
        class_3222 blue = host.join("blue");

        host.complete(red, MILESTONE);
        assertEquals(0, count(MILESTONE), "an untracked quest counts nothing");
        host.complete(red, TRACKED);
        host.complete(blue, TRACKED);
        host.complete(red, TRACKED);
        assertEquals(2, count(TRACKED));

        host.server.stop();
        // Whitespace is stripped so the check ignores indentation. The count is saved on stop
        // under the id in upper-case hex without a prefix, so 0x1A2B is written as 1A2B.
        assertEquals("{\"counts\":{\"1A2B\":2}}", host.read("globaltracker_counts.json").replaceAll("\\s", ""));
    }
}
