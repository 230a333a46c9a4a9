/*
 * Holds the settings of a quest task whose progress is never earned by the team but set from
 * outside, to match a tracked quest's global completion count. It stores a tracked quest id, a
 * milestone quest id, a target count and an auto-reset flag. These four values can be edited in
 * the client config screen, saved to and loaded from NBT, and sent over the network. Saving and
 * network sync each write the values and read them back in the same order.
 */
package com.almetia.task;

import com.almetia.GlobalTrackerMod;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_7225;
import net.minecraft.class_9129;

/**
 * A task whose progress mirrors the global completion count of a tracked quest,
 * up to a configured target count.
 */
public class GlobalTask extends Task {
	/**
	 * Hex id text, where empty means nothing is tracked. The setters and NBT loading turn a null
	 * or missing value into an empty string.
	 */
	private String trackedQuestId = "";
	private String milestoneQuestId = "";
	/**
	 * Kept at 1 or more by the setter, readData and readNetData, so a stored value of -5 loads as
	 * 1.
	 */
	private long targetCount = 1;
	private boolean autoReset = false;

	public GlobalTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return GlobalTrackerMod.GLOBAL_TASK_TYPE;
	}


	/**
	 * Floors at 1 again because the config callback writes targetCount directly, bypassing
	 * setTargetCount.
	 */
	@Override
	public long getMaxProgress() {
		// Progress is set externally from the global count; return the configured target count
		return Math.max(1, targetCount);
	}

	public String getTrackedQuestId() {
		return trackedQuestId;
	}

	public void setTrackedQuestId(String trackedQuestId) {
		this.trackedQuestId = trackedQuestId != null ? trackedQuestId : "";
	}

	public String getMilestoneQuestId() {
		return milestoneQuestId;
	}

	public void setMilestoneQuestId(String milestoneQuestId) {
		this.milestoneQuestId = milestoneQuestId != null ? milestoneQuestId : "";
	}

	public long getTargetCount() {
		return targetCount;
	}

	public void setTargetCount(long targetCount) {
		this.targetCount = Math.max(1, targetCount);
	}

	public boolean isAutoReset() {
		return autoReset;
	}

	public void setAutoReset(boolean autoReset) {
		this.autoReset = autoReset;
	}

	@Override
	public class_2561 getAltTitle() {
		return class_2561.method_43470("Global Quest Objective");
	}

	@Override
	@Environment(EnvType.CLIENT)
	public void fillConfigGroup(ConfigGroup config) {
		super.fillConfigGroup(config);
		config.addString("tracked_quest_id", trackedQuestId, v -> trackedQuestId = v, "");
		config.addString("milestone_quest_id", milestoneQuestId, v -> milestoneQuestId = v, "");
		// Lower bound 1 and upper bound Long.MAX_VALUE match the floor that every other write path
		// applies.
		config.addLong("target_count", targetCount, v -> targetCount = v, 1L, 1L, Long.MAX_VALUE);
		config.addBool("auto_reset", autoReset, v -> autoReset = v, false);
	}

	@Override
	public void writeData(class_2487 nbt, class_7225.class_7874 provider) {
		super.writeData(nbt, provider);
		nbt.method_10582("tracked_quest_id", trackedQuestId);
		nbt.method_10582("milestone_quest_id", milestoneQuestId);
		nbt.method_10544("target_count", targetCount);
		nbt.method_10556("auto_reset", autoReset);
	}

	@Override
	public void readData(class_2487 nbt, class_7225.class_7874 provider) {
		super.readData(nbt, provider);
		trackedQuestId = nbt.method_10545("tracked_quest_id") ? nbt.method_10558("tracked_quest_id") : "";
		milestoneQuestId = nbt.method_10545("milestone_quest_id") ? nbt.method_10558("milestone_quest_id") : "";
		// A missing key falls back to 1, and a stored 0 or less is raised to 1.
		targetCount = nbt.method_10545("target_count") ? Math.max(1, nbt.method_10537("target_count")) : 1;
		autoReset = nbt.method_10577("auto_reset");
	}

	@Override
	public void writeNetData(class_9129 buffer) {
		// The field order here is the wire format and must match readNetData exactly.
		super.writeNetData(buffer);
		buffer.method_10814(trackedQuestId != null ? trackedQuestId : "");
		buffer.method_10814(milestoneQuestId != null ? milestoneQuestId : "");
		buffer.method_10791(targetCount);
		buffer.method_52964(autoReset);
	}

	@Override
	public void readNetData(class_9129 buffer) {
		super.readNetData(buffer);
		// Reading out of writeNetData's order would shift every following field.
		trackedQuestId = buffer.method_19772();
		milestoneQuestId = buffer.method_19772();
		targetCount = Math.max(1, buffer.method_10792());
		autoReset = buffer.readBoolean();
	}
}
