// Stand-in for FTB Quests' TeamData: one team's completed quests and task progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TeamData {
    private final UUID teamId;
    private final ServerQuestFile file;
    private final Map<Long, Date> completed = new ConcurrentHashMap<>();
    private final Map<Long, Long> progress = new ConcurrentHashMap<>();
    public boolean dirty;

    public TeamData(UUID teamId, ServerQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    /** Records (or, with a null time, removes) a completion; returns whether anything changed. */
    public boolean setCompleted(long id, Date time) {
        if (time == null) return completed.remove(id) != null;
        return completed.putIfAbsent(id, time) == null;
    }

    public boolean isCompleted(Quest quest) {
        return completed.containsKey(quest.id);
    }

    public long getProgress(Task task) {
        return progress.getOrDefault(task.id, 0L);
    }

    public void setProgress(Task task, long value) {
        progress.put(task.id, value);
    }

    public void markDirty() {
        dirty = true;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public ServerQuestFile getFile() {
        return file;
    }
}
