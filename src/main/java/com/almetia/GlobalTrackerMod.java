package com.almetia;

import com.almetia.data.GlobalQuestTracker;
import com.almetia.events.PendingMilestoneStorage;
import com.almetia.task.GlobalTask;
import com.almetia.task.GlobalTaskSync;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GlobalTracker Mod — Fabric Entrypoint (1.21.1).
 *
 * <p>Registers the custom {@link GlobalTask} task type with FTB Quests,
 * hooks server lifecycle events for data loading, and wires up event handlers.</p>
 */
public class GlobalTrackerMod implements ModInitializer {

    public static final String MOD_ID = "globaltracker";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    private static MinecraftServer cachedServer;
    public static TaskType GLOBAL_TASK_TYPE;

    @Override
    public void onInitialize() {
        LOGGER.info("[GlobalTracker] Initializing Global Quest Mod (Fabric 1.21.1)...");

        // ── 1. Register custom task type ────────────────────
        class_2960 taskId = class_2960.method_60655(MOD_ID, "global_task");

        GLOBAL_TASK_TYPE = TaskTypes.register(
            taskId,
            GlobalTask::new,
            () -> Icon.getIcon("minecraft:textures/item/compass_16.png")
        );

        // ── 2. Server lifecycle hooks ───────────────────────
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Cached before any loading, so getServer() is already non-null while the data loads
            // and the first sync runs.
            cachedServer = server;

            // Load data from disk
            GlobalQuestTracker.getInstance().load(server);
            PendingMilestoneStorage.load(server);

            // Initial sync
            GlobalTaskSync.syncAllTeams();

            LOGGER.info("[GlobalTracker] Global Quest Tracker data successfully loaded.");
        });

        // saveSync runs on this thread before the executors stop taking work. shutdown() does not
        // wait for async saves still queued.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Save synchronously before shutdown
            GlobalQuestTracker.getInstance().saveSync(server);
            PendingMilestoneStorage.shutdown();
            GlobalQuestTracker.shutdown();
            // After stop, getServer() returns null again, so code that checks it skips disk saves.
            cachedServer = null;
        });

        // ── 3. Register event handlers ──────────────────────
        PendingMilestoneStorage.register();
        // Registered once per process, not per server start, so these handlers outlive a server
        // restart.
        GlobalTaskSync.register();
    }

    /**
     * Returns the cached server instance. Set during SERVER_STARTED.
     */
    public static MinecraftServer getServer() {
        return cachedServer;
    }
}
