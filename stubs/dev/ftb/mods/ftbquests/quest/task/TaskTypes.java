// Stand-in for FTB Quests' TaskTypes: the registry of task types by id.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class TaskTypes {
    public static final Map<class_2960, TaskType> TYPES = new LinkedHashMap<>();

    public static TaskType register(class_2960 id, TaskType.Provider provider, Supplier<Icon> iconSupplier) {
        TaskType type = new TaskType(id, provider, iconSupplier);
        TYPES.put(id, type);
        return type;
    }
}
