// Example run of the host stand-in (Fabric Loader, FTB Quests and a dedicated server): the loader starts the mod, the quest
// book gets a global task, and a server on the world folder given as the first argument sees two teams complete the tracked
// quest and a third team join late.
package example;

import com.almetia.data.GlobalQuestTracker;
import com.almetia.task.GlobalTask;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.FabricLoaderAgent;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

public class GlobalTrackerExample {
    static final long TRACKED = 0x1A2BL, GOAL = 0x2B3CL, MILESTONE = 0x3C4DL;
    static final List<class_3222> players = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        FabricLoaderAgent.runMainEntrypoints();

        // The quest book, as the quest editor makes it
        ServerQuestFile file = new ServerQuestFile();
        file.addQuest(TRACKED);
        file.addQuest(MILESTONE);
        TaskType type = TaskTypes.TYPES.get(class_2960.method_60655("globaltracker", "global_task"));
        GlobalTask task = (GlobalTask) type.createTask(0x4D5EL, file.addQuest(GOAL));
        ConfigGroup config = new ConfigGroup();
        task.fillConfigGroup(config);
        config.set("tracked_quest_id", "#1A2B");
        config.set("milestone_quest_id", "0x3C4D");
        config.set("target_count", 2L);
        class_2487 nbt = new class_2487();
        task.writeData(nbt, null);
        task.readData(nbt, null);
        System.out.println("Saved with the quest book: " + nbt);
        class_9129 buffer = new class_9129();
        task.writeNetData(buffer);
        GlobalTask client = (GlobalTask) type.createTask(task.id, new Quest(GOAL));
        client.readNetData(buffer);
        System.out.printf("Client received \"%s\": tracks %s, target %d, milestone %s, auto reset %b%n",
                client.getAltTitle(), client.getTrackedQuestId(), client.getTargetCount(),
                client.getMilestoneQuestId(), client.isAutoReset());

        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        server.start();
        show("Server started on " + args[0], task);
        for (String name : List.of("Alice", "Bob")) {
            class_3222 player = join(server, name);
            file.getOrCreateTeamData(player).setCompleted(TRACKED, new Date());
            show(name + " completed the tracked quest", task);
        }
        join(server, "Carol");
        show("Carol joined late", task);
        server.stop();

        for (String name : List.of("globaltracker_counts.json", "globaltracker_pending.json")) {
            System.out.println("\n" + name + ":\n" + Files.readString(Path.of(args[0], "ftbquests", name)));
        }
    }

    static class_3222 join(MinecraftServer server, String name) {
        class_3222 player = new class_3222(name, UUID.nameUUIDFromBytes(("team " + name).getBytes()));
        players.add(player);
        server.join(player);
        return player;
    }

    static void show(String step, GlobalTask task) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        System.out.println("\n== " + step);
        System.out.println("Global count of the tracked quest: " + GlobalQuestTracker.getInstance().getCount(TRACKED));
        for (class_3222 player : players) {
            TeamData team = file.getOrCreateTeamData(player);
            List<String> completed = new ArrayList<>();
            for (long id : new long[] {TRACKED, GOAL, MILESTONE}) {
                if (team.isCompleted(file.getQuest(id))) completed.add(Long.toHexString(id).toUpperCase());
            }
            System.out.printf("%s's team: global task %d/%d, completed quests %s; messages %s%n", player.name,
                    team.getProgress(task), task.getMaxProgress(), completed, player.messages);
        }
    }
}
