// Stand-in for Minecraft's dedicated server: a world folder, a server thread and the players online.
// The host side (start, join, stop) fires Fabric API's lifecycle and join events on the server thread.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private volatile Thread serverThread;
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> serverThread = new Thread(r, "Server thread"));

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path method_27050(class_5218 savePath) {
        return worldDir.resolve(savePath.relativePath()).normalize();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else executor.execute(task);
    }

    // ── Host side ───────────────────────────────────────────

    public void start() {
        runAndWait(() -> ServerLifecycleEvents.SERVER_STARTED.invoke(l -> l.onServerStarted(this)));
    }

    public void join(class_3222 player) {
        runAndWait(() -> {
            playerManager.method_14571().add(player);
            ServerPlayConnectionEvents.JOIN.invoke(l -> l.onPlayReady(new class_3244(player), null, this));
        });
    }

    /** Stops the server, then waits, as the JVM does before it exits, for the threads still saving. */
    public void stop() throws InterruptedException {
        runAndWait(() -> ServerLifecycleEvents.SERVER_STOPPING.invoke(l -> l.onServerStopping(this)));
        executor.shutdown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && !thread.isDaemon()) thread.join(10_000);
        }
    }

    private void runAndWait(Runnable task) {
        try {
            executor.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException("Server task failed", e);
        }
    }
}
