package com.almetia.mixin;

import com.almetia.events.QuestCompletionHandler;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Date;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TeamData belongs to FTB Quests rather than Minecraft, so neither the target class nor its method
 * names go through Minecraft remapping.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class TeamDataMixin {

    // Hook into setCompleted(long, Date) and notify our handler when a quest
    // on the server file becomes completed for the first time.
    @Inject(method = "setCompleted(JLjava/util/Date;)Z", at = @At("RETURN"), remap = false)
    private void globaltracker$onSetCompleted(long id, Date time, CallbackInfoReturnable<Boolean> cir) {
        // A null time is never reported as a completion.
        if (time == null) return;
        if (ServerQuestFile.INSTANCE == null) return;

        TeamData self = (TeamData) (Object) this;

        // Only fire for the canonical server file.
        if (self.getFile() != ServerQuestFile.INSTANCE) return;

        // Re-entry guard: skip quests our own handler is currently completing,
        // otherwise we would re-trigger ourselves.
        if (QuestCompletionHandler.isSelfCompleting(id)) return;

        Quest quest = ServerQuestFile.INSTANCE.getQuest(id);
        if (quest == null) return;
        // Reports only when setCompleted returned true, meaning the completion state actually
        // changed for this team.
        if (!cir.getReturnValue()) return;

        QuestCompletionHandler.onQuestCompleted(quest, self);
    }
}
