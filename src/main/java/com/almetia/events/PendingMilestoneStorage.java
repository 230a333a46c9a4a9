/*
 * Records the hex ids of milestone quests reached server-wide and, for each team id, which of
 * those milestones have been handled for that team. Each time a player joins, work is queued on
 * the server thread that completes every unhandled milestone for that player's team and marks it
 * handled. Both collections come from one JSON file when load runs. Any change queues a write of a
 * copied snapshot on a single background thread. register must be called so joins are observed,
 * and load is what recreates the executor after shutdown.
 */
package com.almetia.events;

import com.almetia.GlobalTrackerMod;
import com.almetia.data.GlobalQuestTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Stores milestone data globally (all-time) and per-team delivery status.
 */
public class PendingMilestoneStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "globaltracker_pending.json";

    /**
     * Non-final so load can replace it after shutdown. A single thread means snapshots are written
     * in the order they were taken.
     */
    private static ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Ids are added by addGlobalMilestone and removed only by the clear in load.
     */
    private static final Set<String> allTimeMilestones = ConcurrentHashMap.newKeySet();
    /**
     * An id enters a team's set when it has been applied or found unparseable. A milestone whose
     * quest cannot be found is left out, so it is tried again on a later join.
     */
    private static final Map<String, Set<String>> deliveredPerTeam = new ConcurrentHashMap<>();

    /**
     * Register event handlers. Call from onInitialize().
     */
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Runs for each player connection, passing the joining player from the handler.
            applyPendingForPlayer(server, handler.field_14140);
        });
    }

    public static void addGlobalMilestone(
            MinecraftServer server,
            String milestoneQuestId) {
        // A duplicate id leaves the set unchanged but still queues a save.
        allTimeMilestones.add(milestoneQuestId);
        saveAsync(server);
    }

    private static void applyPendingForPlayer(MinecraftServer server, class_3222 player) {
        // Queued onto the server thread, so the quest file and team data are only touched there.
        server.execute(() -> {
            // Returning here changes nothing, so the milestones are applied on a later join
            // instead.
            if (ServerQuestFile.INSTANCE == null) return;
            TeamData teamData = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
            if (teamData == null) return;

            String teamId = teamData.getTeamId().toString();
            // A team seen for the first time gets an empty set, which makes it appear in saved
            // data even if nothing is delivered.
            Set<String> delivered = deliveredPerTeam.computeIfAbsent(
                    teamId, k -> ConcurrentHashMap.newKeySet());

            boolean changed = false;
            for (String milestoneHexId : allTimeMilestones) {
                // Skipping handled ids means that only new milestones are processed on later
                // joins.
                if (delivered.contains(milestoneHexId)) continue;

                Long id = GlobalQuestTracker.parseHexId(milestoneHexId);
                if (id == null) {
                    GlobalTrackerMod.LOGGER.error(
                            "Invalid quest ID format: {}", milestoneHexId);
                    // Marked as handled so the error is logged once per team instead of on every
                    // join.
                    delivered.add(milestoneHexId);
                    changed = true;
                    continue;
                }

                @SuppressWarnings("deprecation")
                Quest quest = ServerQuestFile.INSTANCE.getQuest(id);
                // Not marked as handled, so the milestone is retried on later joins until its
                // quest exists.
                if (quest == null) continue;

                // A team that already completed the quest is only marked as handled.
                if (!teamData.isCompleted(quest)) {
                    // Completing through setCompletedBySelf means that if
                    // QuestCompletionHandler.onQuestCompleted runs for this quest on this thread,
                    // it returns early instead of counting the completion.
                    QuestCompletionHandler.setCompletedBySelf(teamData, quest.id, new Date());
                    teamData.markDirty();
                }
                delivered.add(milestoneHexId);
                changed = true;
            }
            // The file is written only when some team's set grew.
            if (changed) saveAsync(server);
        });
    }

    public static void load(MinecraftServer server) {
        if (IO_EXECUTOR.isShutdown()) IO_EXECUTOR = Executors.newSingleThreadExecutor();
        Path path = getPath(server);
        // Cleared before the existence check, so a missing file starts with no milestones instead
        // of keeping those of an earlier server.
        allTimeMilestones.clear();
        deliveredPerTeam.clear();
        if (!Files.exists(path)) return;

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) return;

            // Each section is optional, and a missing or wrongly typed section is skipped.
            if (root.has("allTimeMilestones") && root.get("allTimeMilestones").isJsonArray()) {
                root.getAsJsonArray("allTimeMilestones").forEach(
                        e -> allTimeMilestones.add(e.getAsString()));
            }

            if (root.has("deliveredPerTeam") && root.get("deliveredPerTeam").isJsonObject()) {
                JsonObject teamsObj = root.getAsJsonObject("deliveredPerTeam");
                for (Map.Entry<String, JsonElement> entry : teamsObj.entrySet()) {
                    Set<String> set = ConcurrentHashMap.newKeySet();
                    // A team value that is not an array throws, and the catch below keeps whatever
                    // was loaded before it.
                    entry.getValue().getAsJsonArray().forEach(
                            el -> set.add(el.getAsString()));
                    deliveredPerTeam.put(entry.getKey(), set);
                }
            }
        } catch (Exception e) {
            GlobalTrackerMod.LOGGER.error("Failed to load pending milestone data", e);
        }
    }

    private static void saveAsync(MinecraftServer server) {
        // The copies are taken on the calling thread, so the background task writes a fixed state
        // while the live sets go on changing.
        Set<String> allTimeSnapshot = new HashSet<>(allTimeMilestones);
        Map<String, Set<String>> deliveredSnapshot = new HashMap<>();
        deliveredPerTeam.forEach((t, s) -> deliveredSnapshot.put(t, new HashSet<>(s)));

        Path path = getPath(server);
        // After shutdown the save is dropped and nothing is logged.
        if (IO_EXECUTOR.isShutdown()) return;

        IO_EXECUTOR.submit(() -> {
            try {
                Files.createDirectories(path.getParent());
                JsonObject root = new JsonObject();

                JsonArray allTimeArr = new JsonArray();
                allTimeSnapshot.forEach(allTimeArr::add);
                root.add("allTimeMilestones", allTimeArr);

                JsonObject teamsObj = new JsonObject();
                deliveredSnapshot.forEach((team, set) -> {
                    JsonArray arr = new JsonArray();
                    set.forEach(arr::add);
                    teamsObj.add(team, arr);
                });
                root.add("deliveredPerTeam", teamsObj);

                // The whole file is rewritten with the snapshot each time.
                try (Writer writer = Files.newBufferedWriter(path)) {
                    GSON.toJson(root, writer);
                }
            } catch (Exception e) {
                GlobalTrackerMod.LOGGER.error(
                        "Failed to save pending milestone data asynchronously", e);
            }
        });
    }

    private static Path getPath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188)
                .resolve("ftbquests").resolve(FILE_NAME);
    }

    public static void shutdown() {
        // Writes already queued still finish, but later calls to saveAsync return early until load
        // runs again.
        IO_EXECUTOR.shutdown();
    }
}
