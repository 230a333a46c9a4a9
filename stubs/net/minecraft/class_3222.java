// Stand-in for Minecraft's class_3222 (ServerPlayerEntity): a named player of an FTB team, keeping the messages sent to it.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 {
    public final String name;
    public final UUID teamId;
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    public class_3222(String name, UUID teamId) {
        this.name = name;
        this.teamId = teamId;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay is ignored; Minecraft shows overlay messages above the hotbar.
        messages.add(message);
    }
}
