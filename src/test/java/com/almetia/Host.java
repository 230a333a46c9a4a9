package com.almetia;

import com.almetia.data.GlobalQuestTracker;
import com.almetia.task.GlobalTask;
import com.almetia.task.ModTaskTypes;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.UUID;

import net.fabricmc.loader.FabricLoaderAgent;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The host's part in a test: Fabric Loader starts the mod, FTB Quests holds a quest book whose goal quest
 * has a global task tracking {@link #TRACKED} with milestone {@link #MILESTONE}, and a server runs on a world.
 * The mod keeps static state, so each test class makes one host (surefire forks a JVM per class).
 */
class Host {
    /**
     * GOAL is the quest that holds the global task; addTask gives a task the id of its quest plus
     * one, so GOAL's task is 0x2B3D.
     */
    static final long TRACKED = 0x1A2BL, GOAL = 0x2B3CL, MILESTONE = 0x3C4DL;

    final Path world;
    final ServerQuestFile file = new ServerQuestFile();
    MinecraftServer server;
    final GlobalTask task;

    Host(Path world, long target, boolean autoReset) throws Exception {
        // Runs the mod's entrypoints before addTask asks ModTaskTypes for the global task type.
        FabricLoaderAgent.runMainEntrypoints();
        this.world = world;
        file.addQuest(TRACKED);
        file.addQuest(MILESTONE);
        // The tracked and milestone ids use the "#" and "0x" hex forms the tracker parses.
        task = addTask(GOAL, "#1A2B", "0x3C4D", target);
        task.setAutoReset(autoReset);
        // The server is only built here; each test starts it, so data files can be written into
        // the world first.
        server = new MinecraftServer(world);
    }

    GlobalTask addTask(long questId, String trackedId, String milestoneId, long target) {
        GlobalTask added = (GlobalTask) ModTaskTypes.getGlobalTaskType().createTask(questId + 1, file.addQuest(questId));
        added.setTrackedQuestId(trackedId);
        added.setMilestoneQuestId(milestoneId);
        added.setTargetCount(target);
        return added;
    }

    class_3222 join(String team) {
        // The UUID depends only on the name, so the same name always gives the same UUID.
        class_3222 player = new class_3222(team, UUID.nameUUIDFromBytes(team.getBytes()));
        server.join(player);
        return player;
    }

    TeamData team(class_3222 player) {
        return file.getOrCreateTeamData(player);
    }

    boolean completed(class_3222 player, long questId) {
        return team(player).isCompleted(file.getQuest(questId));
    }

    void complete(class_3222 player, long questId) {
        team(player).setCompleted(questId, new Date());
    }

    static long count(long questId) {
        return GlobalQuestTracker.getInstance().getCount(questId);
    }

    Path data(String name) {
        // Data files live in the world's ftbquests folder; data("") is that folder itself.
        return world.resolve("ftbquests").resolve(name);
    }

    void write(String name, String json) throws IOException {
        Files.createDirectories(data(""));
        Files.writeString(data(name), json);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name));
    }
}
