// Stand-in for FTB Quests' TaskType: a registered kind of task, which creates tasks into a quest and has an icon.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class TaskType {
    public final class_2960 id;
    private final Provider provider;
    private final Supplier<Icon> iconSupplier;

    TaskType(class_2960 id, Provider provider, Supplier<Icon> iconSupplier) {
        this.id = id;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    public Task createTask(long id, Quest quest) {
        Task task = provider.create(id, quest);
        quest.getTasks().add(task);
        return task;
    }

    public Icon getIcon() {
        return iconSupplier.get();
    }

    public interface Provider {
        Task create(long id, Quest quest);
    }
}
