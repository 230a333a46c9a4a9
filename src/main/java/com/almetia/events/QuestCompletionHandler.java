/*
 * Counts each completion of a quest that any GlobalTask tracks and stores the new total in
 * GlobalQuestTracker. For every tracking task whose max progress has been reached, it completes
 * the task's milestone quest for all teams, optionally resets the tracked quest, and then syncs
 * tasks to clients. Completions the mod performs itself go through setCompletedBySelf, which marks
 * the quest id in a thread-local set. onQuestCompleted ignores any quest id in that set, so the
 * mod's own completions are not counted again. Milestones are also handed to
 * PendingMilestoneStorage so that teams are given them again on join.
 */
package com.almetia.events;

import com.almetia.GlobalTrackerMod;
import com.almetia.data.GlobalQuestTracker;
import com.almetia.task.GlobalTask;
import com.almetia.task.GlobalTaskSync;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Handles quest completion events to do global tracking and milestone application.
 */
public class QuestCompletionHandler {

    /**
     * Being per-thread, a completion is recognised as the mod's own only when it is raised on the
     * thread that called setCompletedBySelf.
     */
    private static final ThreadLocal<Set<Long>> SELF_COMPLETING =
            ThreadLocal.withInitial(HashSet::new);

    public static boolean isSelfCompleting(long questId) {
        return SELF_COMPLETING.get().contains(questId);
    }

    public static void setCompletedBySelf(TeamData teamData, long questId, Date date) {
        Set<Long> set = SELF_COMPLETING.get();
        // add returns false when an outer call for the same id already marked it. That inner call
        // then leaves the marker for the outer call's finally to remove.
        boolean added = set.add(questId);
        try {
            teamData.setCompleted(questId, date);
        } finally {
            // Running in finally removes the marker even if setCompleted throws.
            if (added) set.remove(questId);
        }
    }

    /**
     * Counts a completion of a tracked sub-quest, then triggers milestones and
     * auto-resets for every global task whose target has been reached.
     */
    public static void onQuestCompleted(Quest subQuest, TeamData completingTeam) {
        if (subQuest == null) return;
        if (ServerQuestFile.INSTANCE == null) return;
        // Ignores team data that belongs to any quest file other than the active server one.
        if (completingTeam.getFile() != ServerQuestFile.INSTANCE) return;

        long subQuestId = subQuest.id;

        // Returns early for completions made by this handler or by PendingMilestoneStorage, so
        // they do not raise the count.
        if (isSelfCompleting(subQuestId)) return;

        // Find all GlobalTasks that track this sub-quest
        List<GlobalTask> trackingTasks = new ArrayList<>();
        // Every task is scanned on each completion, and all GlobalTasks tracking this quest are
        // collected, not just the first one found.
        for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
            if (task instanceof GlobalTask gt) {
                if (matchesQuestId(subQuestId, gt.getTrackedQuestId())) {
                    trackingTasks.add(gt);
                }
            }
        }
        // A quest that no task tracks is neither counted nor saved.
        if (trackingTasks.isEmpty()) return;

        // Increment the global count
        long newCount = GlobalQuestTracker.getInstance().incrementCount(subQuestId);

        GlobalTrackerMod.LOGGER.info(
                "[GlobalTracker] Sub-quest 0x{} completed by team {}. New count: {}",
                Long.toHexString(subQuestId).toUpperCase(),
                completingTeam.getTeamId(),
                newCount);

        // Save to disk asynchronously
        MinecraftServer server = GlobalTrackerMod.getServer();
        // The server is null before start and after stop. In that case the count changes only in
        // memory here.
        if (server != null) {
            GlobalQuestTracker.getInstance().saveAsync(server);
        }

        // Check thresholds
        boolean shouldReset = false;
        for (GlobalTask gt : trackingTasks) {
            // Because the test is >=, a task that does not auto-reset runs its milestone step
            // again at later counts. For example, with max progress 10 it runs at 10, then at 11,
            // 12 and so on.
            if (newCount >= gt.getMaxProgress()) {
                String milestoneIdStr = gt.getMilestoneQuestId();
                if (milestoneIdStr != null && !milestoneIdStr.isBlank()) {
                    triggerMilestoneForAll(server, milestoneIdStr);
                }
                if (gt.isAutoReset()) {
                    // The reset waits until after the loop. For example, if task A (max 5,
                    // auto-reset) and task B (max 5) both track this quest, both milestones fire
                    // at count 5 before the count goes to 0.
                    shouldReset = true;
                }
            }
        }

        if (shouldReset) {
            GlobalQuestTracker.getInstance().setCount(subQuestId, 0L);

            for (TeamData td : ServerQuestFile.INSTANCE.getAllTeamData()) {
                for (Task t : subQuest.getTasks()) {
                    // Progress on every task of the tracked quest is zeroed for every team, not
                    // only the team that completed it.
                    td.setProgress(t, 0L);
                }
                // A null date is passed inside the self-completing guard, so any completion event
                // this raises is not counted again.
                setCompletedBySelf(td, subQuest.id, null);
                td.markDirty();
            }

            GlobalTrackerMod.LOGGER.info(
                    "[GlobalTracker] Target reached! Auto-reset sub-quest 0x{}",
                    Long.toHexString(subQuestId).toUpperCase());
        }

        // Sync to all clients
        GlobalTaskSync.syncAllTeams();
    }

    private static void triggerMilestoneForAll(MinecraftServer server, String milestoneHexId) {
        Long milestoneId = GlobalQuestTracker.parseHexId(milestoneHexId);
        // An unparseable id, a missing quest file or an unknown quest ends the call with nothing
        // changed.
        if (milestoneId == null) return;
        if (ServerQuestFile.INSTANCE == null) return;

        @SuppressWarnings("deprecation")
        Quest milestoneQuest = ServerQuestFile.INSTANCE.getQuest(milestoneId);
        if (milestoneQuest == null) return;

        for (TeamData td : ServerQuestFile.INSTANCE.getAllTeamData()) {
            // Only teams that have not yet completed the quest are changed and marked dirty.
            if (!td.isCompleted(milestoneQuest)) {
                setCompletedBySelf(td, milestoneQuest.id, new Date());
                td.markDirty();
            }
        }

        // With no server, teams present now are updated, but the milestone is neither stored for
        // later joins nor announced.
        if (server != null) {
            // Stored so that teams missing from getAllTeamData now receive the milestone when one
            // of their players joins.
            PendingMilestoneStorage.addGlobalMilestone(server, milestoneHexId);

            class_2561 announcement =
                    class_2561.method_43470("\u2605 ")
                            .method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43470("Global Milestone! ")
                                    .method_27692(class_124.field_1054))
                            .method_10852(class_2561.method_43470(
                                    "Target reached server-wide \u2014 milestone unlocked for everyone!")
                                    .method_27692(class_124.field_1075));

            // The announcement goes to every player on the list returned here.
            for (class_3222 player : server.method_3760().method_14571()) {
                player.method_7353(announcement, false);
            }
        }
    }

    public static boolean matchesQuestId(long questId, String idStr) {
        if (idStr == null || idStr.isBlank()) return false;
        Long parsed = GlobalQuestTracker.parseHexId(idStr);
        // The boxed result is unboxed for ==, so the ids are compared by value. For example,
        // "0x1F" and "#1f" both match 31.
        return parsed != null && parsed == questId;
    }
}
