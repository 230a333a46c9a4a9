/*
 * Keeps one global completion count per quest id in a concurrent map that every caller shares
 * through the singleton. The map is filled from a JSON file when load runs, changed in memory by
 * the count methods, and written back either directly by saveSync or by saveAsync queuing saveSync
 * on a single background thread. Keys are stored as uppercase hex strings and read back through
 * parseHexId. Call load before the first saveAsync after a shutdown, because load is what
 * recreates a stopped executor.
 */
package com.almetia.data;

import com.almetia.GlobalTrackerMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton manager for all global persisted data.
 */
public class GlobalQuestTracker {

    private static final GlobalQuestTracker INSTANCE = new GlobalQuestTracker();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DATA_FILE = "globaltracker_counts.json";

    /**
     * Not final because load replaces it after shutdown, so a server started again in the same JVM
     * can queue saves. With one thread, queued saves run one at a time in submission order.
     */
    private static ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The server thread can update this map while the IO thread's forEach in saveSync walks it. A
     * save may or may not include an update made during that walk.
     */
    private final Map<Long, Long> counts = new ConcurrentHashMap<>();

    private GlobalQuestTracker() {}

    public static GlobalQuestTracker getInstance() {
        return INSTANCE;
    }

    // ── Quest-ID Parsing ────────────────────────────────────────

    /**
     * Parses a hex quest identifier, falling back to decimal. Tolerates a leading
     * '#' and '0x'/'0X'. Returns {@code null} if the string is not a valid number.
     */
    public static Long parseHexId(String hexStr) {
        if (hexStr == null || hexStr.isBlank()) return null;
        String s = hexStr.trim();
        // The '#' is stripped before the '0x' prefix, so "#0x1F" parses as 31 but "0x#1F" fails
        // both parses and returns null.
        if (s.startsWith("#")) s = s.substring(1);
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        try {
            // Parsed as unsigned, so "1F" gives 31 and a full 16-digit value such as
            // "FFFFFFFFFFFFFFFF" gives -1 rather than failing.
            return Long.parseUnsignedLong(s, 16);
        } catch (NumberFormatException e) {
            try {
                // Reached only when the hex parse fails. For example "-5" is rejected by the
                // unsigned parse and returns -5 here.
                return Long.parseLong(s, 10);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    // ── Count Management ────────────────────────────────────────

    public long getCount(long questId) {
        // An absent id reads as 0 and is not inserted into the map.
        return counts.getOrDefault(questId, 0L);
    }

    public long incrementCount(long questId) {
        // Atomic: an absent id starts at 1, otherwise 1 is added, and the new total is returned.
        return counts.merge(questId, 1L, Long::sum);
    }

    public void setCount(long questId, long count) {
        counts.put(questId, count);
    }

    // ── Persistence ─────────────────────────────────────────────

    private Path getDataPath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188)
                .resolve("ftbquests").resolve(DATA_FILE);
    }

    public void load(MinecraftServer server) {
        if (IO_EXECUTOR.isShutdown()) IO_EXECUTOR = Executors.newSingleThreadExecutor();
        Path path = getDataPath(server);
        // Cleared before the existence check, so a missing file leaves empty counts instead of
        // data from an earlier server.
        counts.clear();
        if (!Files.exists(path)) return;

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null || !root.has("counts")) return;

            JsonObject map = root.getAsJsonObject("counts");
            for (String key : map.keySet()) {
                Long id = parseHexId(key);
                if (id != null) {
                    // A key that does not parse is skipped. A value that is not a number throws,
                    // and the catch below keeps only the entries read before it.
                    counts.put(id, map.get(key).getAsLong());
                }
            }
        } catch (Exception e) {
            GlobalTrackerMod.LOGGER.error("Failed to load global quest counts", e);
        }
    }

    public void saveSync(MinecraftServer server) {
        Path path = getDataPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonObject map = new JsonObject();
            counts.forEach((id, count) ->
                map.addProperty(Long.toHexString(id).toUpperCase(), count));
            root.add("counts", map);

            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            GlobalTrackerMod.LOGGER.error("Failed to save global quest counts synchronously", e);
        }
    }

    public void saveAsync(MinecraftServer server) {
        // Once the executor is shut down, saves are dropped without logging, so the final write
        // depends on saveSync being called at stop.
        if (IO_EXECUTOR.isShutdown()) return;
        IO_EXECUTOR.submit(() -> saveSync(server));
    }

    public static void shutdown() {
        // Already queued saves still run, but no new ones are accepted until load recreates the
        // executor.
        IO_EXECUTOR.shutdown();
    }
}
