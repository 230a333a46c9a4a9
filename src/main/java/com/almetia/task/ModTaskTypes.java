package com.almetia.task;

import com.almetia.GlobalTrackerMod;

import dev.ftb.mods.ftbquests.quest.task.TaskType;

/**
 * Helper for accessing registered task types.
 */
public class ModTaskTypes {

	/**
	 * Gets the GlobalTaskType after registration.
	 *
	 * @return the task type instance, or null if not yet registered
	 */
	public static TaskType getGlobalTaskType() {
		// This is read on every call, so callers made before registration get null.
		return GlobalTrackerMod.GLOBAL_TASK_TYPE;
	}
}
