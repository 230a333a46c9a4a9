// Stand-in for FTB Quests' ServerQuestFile: the server's quest book and every team's data; a player's team is created on first use.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class ServerQuestFile {
    public static ServerQuestFile INSTANCE;

    private final Map<Long, Quest> quests = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teams = new LinkedHashMap<>();
    public boolean dirty;

    public ServerQuestFile() {
        INSTANCE = this;
    }

    public Quest addQuest(long id) {
        return quests.computeIfAbsent(id, Quest::new);
    }

    public Quest getQuest(long id) {
        return quests.get(id);
    }

    public List<Task> getAllTasks() {
        return quests.values().stream().flatMap(quest -> quest.getTasks().stream()).toList();
    }

    public Collection<TeamData> getAllTeamData() {
        return teams.values();
    }

    public synchronized TeamData getOrCreateTeamData(class_3222 player) {
        return teams.computeIfAbsent(player.teamId, id -> new TeamData(id, this));
    }

    public void markDirty() {
        dirty = true;
    }
}
