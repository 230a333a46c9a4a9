package com.almetia.data;

/**
 * Immutable data record representing a single tracked quest.
 *
 * @param questId         The hexadecimal ID of the quest being tracked.
 * @param completionCount The running global count of how many times this quest has been completed.
 * @param threshold       The milestone threshold that triggers the target quest (0 = disabled).
 * @param milestoneQuestId The ID of the quest that gets completed when the threshold is reached.
 * @param autoReset       If {@code true}, completion count resets to 0 after the milestone triggers.
 */
public record TrackerEntry(
        String questId,
        int completionCount,
        int threshold,
        String milestoneQuestId,
        boolean autoReset
) {
    /**
     * Each with method returns a new record and leaves this one unchanged.
     */
    public TrackerEntry withCount(int newCount) {
        return new TrackerEntry(questId, newCount, threshold, milestoneQuestId, autoReset);
    }

    public TrackerEntry withThreshold(int newThreshold) {
        return new TrackerEntry(questId, completionCount, newThreshold, milestoneQuestId, autoReset);
    }

    public TrackerEntry withMilestoneQuestId(String newMilestoneId) {
        return new TrackerEntry(questId, completionCount, threshold, newMilestoneId, autoReset);
    }

    public TrackerEntry withAutoReset(boolean newAutoReset) {
        return new TrackerEntry(questId, completionCount, threshold, milestoneQuestId, newAutoReset);
    }

    /**
     * Returns {@code true} if the given new count should trigger the milestone.
     */
    public boolean shouldTriggerMilestone(int newCount) {
        // A threshold of zero or below disables the milestone. The test is >=, so a count past the
        // threshold still triggers, e.g. threshold 5 and count 7 gives true. A null or empty
        // milestone id never triggers.
        return threshold > 0
                && newCount >= threshold
                && milestoneQuestId != null
                && !milestoneQuestId.isEmpty();
    }
}
