package com.almetia.task;

import com.almetia.data.GlobalQuestTracker;
import com.almetia.events.QuestCompletionHandler;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Date;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Syncs global quest task progress across all teams and players.
 */
public class GlobalTaskSync {

	/**
	 * Call this during mod initialization to register the player join hook.
	 */
	public static void register() {
		// Sync the joining player's team (ensures new players see completions)
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			server.execute(() -> {
				// Queued through server.execute so that quest data is touched on the server
				// thread.
				syncPlayerTasks(handler.field_14140);
			})
		);
	}

	/**
	 * Syncs all teams.
	 */
	public static void syncAllTeams() {
		if (ServerQuestFile.INSTANCE == null) {
			return;
		}

		for (TeamData team : ServerQuestFile.INSTANCE.getAllTeamData()) {
			if (team != null) {
				syncTeamTasks(team);
			}
		}
	}

	/**
	 * Syncs a single player's team. Call when a player joins.
	 */
	public static void syncPlayerTasks(class_3222 player) {
		if (ServerQuestFile.INSTANCE == null || player == null) {
			return;
		}

		// getOrCreateTeamData makes sure a player without existing team data still gets synced.
		TeamData team = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
		if (team != null) {
			syncTeamTasks(team);
		}
	}

	/**
	 * Syncs a single team: sets each global task's progress to the tracked quest's
	 * global count (capped at the target), and completes the quest once all its
	 * tasks are done. Uses setProgress instead of checkTasks to avoid cascading.
	 */
	public static void syncTeamTasks(TeamData team) {
		if (team == null || ServerQuestFile.INSTANCE == null) {
			return;
		}

		boolean overallUpdated = false;

		for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
			if (task instanceof GlobalTask globalTask) {
				String trackedHexId = globalTask.getTrackedQuestId();

				if (trackedHexId == null || trackedHexId.isBlank()) {
					continue;
				}

				// Ids that fail to parse are skipped, and the task's progress is left untouched.
				Long trackedId = GlobalQuestTracker.parseHexId(trackedHexId);
				if (trackedId == null) {
					continue;
				}

				// Global completion count of the tracked quest
				long currentCount = GlobalQuestTracker.getInstance().getCount(trackedId);
				long targetCount = globalTask.getMaxProgress();
				// For example, a count of 7 with a target of 5 sets progress to 5, and a count of
				// 2 sets it to 2. Progress is written whenever it differs, so it also drops if the
				// global count falls.
				long cappedProgress = Math.min(currentCount, targetCount);

				// Use setProgress to avoid cascading checks
				long currentProgress = team.getProgress(globalTask);
				if (currentProgress != cappedProgress) {
					team.setProgress(globalTask, cappedProgress);
					overallUpdated = true;
				}

				// After updating progress, check if the quest became complete
				// (only if it wasn't already complete)
				Quest globalQuest = globalTask.getQuest();
				// This runs once per global task. A quest with several of them is checked
				// repeatedly, and isCompleted stops it from being completed twice.
				if (globalQuest != null && !team.isCompleted(globalQuest)) {
					boolean allTasksComplete = true;
					for (Task qTask : globalQuest.getTasks()) {
						if (team.getProgress(qTask) < qTask.getMaxProgress()) {
							allTasksComplete = false;
							break;
						}
					}
					if (allTasksComplete) {
						// This goes through the handler rather than team.setCompleted, so the
						// mixin's re-entry guard can skip it.
						QuestCompletionHandler.setCompletedBySelf(team, globalQuest.id, new Date());
						overallUpdated = true;
					}
				}
			}
		}

		// Dirty flags are set once after the loop, and only when something changed.
		if (overallUpdated) {
			team.markDirty();
			ServerQuestFile.INSTANCE.markDirty();
		}
	}
}
