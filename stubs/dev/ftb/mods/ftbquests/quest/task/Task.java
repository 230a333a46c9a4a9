// Stand-in for FTB Quests' Task: a task of a quest. The base keeps no settings of its own, so its save and sync hooks are empty.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_7225;
import net.minecraft.class_9129;

public abstract class Task {
    public final long id;
    private final Quest quest;

    public Task(long id, Quest quest) {
        this.id = id;
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    public abstract TaskType getType();

    public long getMaxProgress() {
        return 1L;
    }

    public abstract class_2561 getAltTitle();

    public void fillConfigGroup(ConfigGroup config) {
    }

    public void writeData(class_2487 nbt, class_7225.class_7874 provider) {
    }

    public void readData(class_2487 nbt, class_7225.class_7874 provider) {
    }

    public void writeNetData(class_9129 buffer) {
    }

    public void readNetData(class_9129 buffer) {
    }
}
