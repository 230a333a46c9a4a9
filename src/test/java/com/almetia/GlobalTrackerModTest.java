/*
 * Checks the mod's parts without a running server. The main entrypoints register the global task
 * type. That type's tasks keep their four settings through the config screen, saved NBT and
 * network sync, TrackerEntry decides when a milestone is due, and quest ids are parsed from text.
 * start runs the entrypoints once before any test, so the registry lookup in the first test finds
 * the type.
 */
package com.almetia;

import static org.junit.jupiter.api.Assertions.*;

import com.almetia.data.GlobalQuestTracker;
import com.almetia.data.TrackerEntry;
import com.almetia.task.GlobalTask;
import com.almetia.task.ModTaskTypes;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.List;

import net.fabricmc.loader.FabricLoaderAgent;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_9129;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GlobalTrackerModTest {

    @BeforeAll
    static void start() throws Exception {
        FabricLoaderAgent.runMainEntrypoints();
    }

    /**
     * Each call creates a separate task through the registered type and adds it to a new quest
     * with id 2. This lets one task save while another loads.
     */
    private static GlobalTask newTask() {
        return (GlobalTask) ModTaskTypes.getGlobalTaskType().createTask(1L, new Quest(2L));
    }

    @Test
    void registersTheGlobalTaskTypeWithACompassIcon() {
        TaskType type = TaskTypes.TYPES.get(class_2960.method_60655("globaltracker", "global_task"));
        assertSame(type, ModTaskTypes.getGlobalTaskType());
        assertEquals("minecraft:textures/item/compass_16.png", type.getIcon().texture());
        assertSame(type, newTask().getType());
    }

    @Test
    void settingsSurviveTheConfigScreenSaveAndSync() {
        GlobalTask task = newTask();
        ConfigGroup config = new ConfigGroup();
        task.fillConfigGroup(config);
        // The config group rejects a target of 0 because it is outside the bounds the task
        // declares. A rejected value never reaches the task's setter, so the target of 5 set below
        // is the one that counts.
        assertFalse(config.set("target_count", 0L));
        config.set("tracked_quest_id", "#1A2B");
        config.set("milestone_quest_id", "3C4D");
        config.set("target_count", 5L);
        config.set("auto_reset", true);

        // The settings pass through saved NBT into a second task and then through a network buffer
        // into a third, so the final check covers both the save path and the sync path.
        class_2487 nbt = new class_2487();
        task.writeData(nbt, null);
        GlobalTask loaded = newTask();
        loaded.readData(nbt, null);
        class_9129 buffer = new class_9129();
        loaded.writeNetData(buffer);
        GlobalTask client = newTask();
        client.readNetData(buffer);

        // The ids come back exactly as typed, with the # kept and without one, so the task stores
        // the text rather than a parsed number.
        assertEquals(List.of("#1A2B", "3C4D", 5L, true), List.of(client.getTrackedQuestId(),
                client.getMilestoneQuestId(), client.getTargetCount(), client.isAutoReset()));
        assertEquals("Global Quest Objective", client.getAltTitle().toString());

        // Keys missing from the saved data fall back to the defaults
        loaded.readData(new class_2487(), null);
        assertEquals(List.of("", "", 1L, false), List.of(loaded.getTrackedQuestId(),
                loaded.getMilestoneQuestId(), loaded.getTargetCount(), loaded.isAutoReset()));
    }

    @Test
    void trackerEntryTriggersAtItsThresholdOnlyWithAMilestone() {
        // The entry is built with count 0, threshold 3, milestone 3C4D and auto reset off. It
        // triggers at 3 but not at 2. A threshold of 0 or an empty milestone id stops it from
        // triggering at all.
        TrackerEntry entry = new TrackerEntry("1A2B", 0, 3, "3C4D", false);
        assertFalse(entry.shouldTriggerMilestone(2));
        assertTrue(entry.shouldTriggerMilestone(3));
        assertFalse(entry.withThreshold(0).shouldTriggerMilestone(3));
        assertFalse(entry.withMilestoneQuestId("").shouldTriggerMilestone(3));
        // The with methods return copies that differ in one field, and entries compare equal by
        // their values.
        assertEquals(new TrackerEntry("1A2B", 3, 3, "3C4D", true), entry.withCount(3).withAutoReset(true));
    }

    @Test
    void parsesQuestIdsAsHexWithADecimalFallback() {
        // 10 parses as 0x10, which is 16, so hex is tried before any decimal reading. Blank, null
        // and unparsable text give null instead of throwing.
        assertEquals(0x1A2BL, GlobalQuestTracker.parseHexId("#1A2B"));
        assertEquals(0x1A2BL, GlobalQuestTracker.parseHexId(" 0x1a2b "));
        assertEquals(0x10L, GlobalQuestTracker.parseHexId("10"));
        assertEquals(-5L, GlobalQuestTracker.parseHexId("-5"));
        assertNull(GlobalQuestTracker.parseHexId("  "));
        assertNull(GlobalQuestTracker.parseHexId(null));
        assertNull(GlobalQuestTracker.parseHexId("not a quest"));
    }
}
