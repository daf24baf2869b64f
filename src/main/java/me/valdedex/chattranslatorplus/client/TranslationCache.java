/*
 * Keeps up to 200 translations in memory, evicting the least recently used, and mirrors them to a
 * JSON file in the Fabric config directory. The first get or put reads the file in. Each put or
 * clear then pushes back a single save on a background thread, so a burst of changes produces one
 * write three seconds after the last. get, put, clear and save all lock on the class.
 */
package me.valdedex.chattranslatorplus.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent LRU cache for translations. Keyed by (apiId, src, tgt, text).
 * Helps avoid redundant API calls.
 */
@Environment(EnvType.CLIENT)
public class TranslationCache {
    private static final int MAX = 200;
    private static final Gson GSON = new Gson();
    private static final long SAVE_DELAY_MS = 3000;
    /**
     * Daemon thread, so a waiting save does not keep the JVM running; with one thread, saves never
     * overlap.
     */
    private static final ScheduledExecutorService SAVE_SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chattranslatorplus-cache-save");
        t.setDaemon(true);
        return t;
    });
    private static ScheduledFuture<?> saveTask;
    private static boolean loaded = false;

    /**
     * Access order (third argument true) moves an entry to the end on every get, so
     * removeEldestEntry drops the least recently used entry once a 201st entry arrives.
     */
    private static final Map<String, String> CACHE = new LinkedHashMap<>(MAX + 1, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX;
        }
    };

    public static String makeKey(String apiId, String src, String tgt, String text) {
        // Fields are joined with single spaces, e.g. (google, auto, es, hi) becomes "google auto
        // es hi".
        return apiId + " " + src + " " + tgt + " " + text;
    }

    public static synchronized String get(String key) {
        ensureLoaded();
        return CACHE.get(key);
    }

    public static synchronized void put(String key, String value) {
        ensureLoaded();
        CACHE.put(key, value);
        scheduleSave();
    }

    public static synchronized void clear() {
        // Counts as loaded, so the old file is not read back into the cleared map.
        loaded = true;
        CACHE.clear();
        scheduleSave();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is tried only once and the cache
        // simply starts empty.
        loaded = true;
        try {
            Path path = cachePath();
            if (!Files.exists(path)) return;
            String json = Files.readString(path);
            Type type = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
            Map<String, String> restored = GSON.fromJson(json, type);
            // putAll goes through removeEldestEntry, so a file holding more than 200 entries keeps
            // only its last 200; since the map is written in access order, those are the most
            // recently used.
            if (restored != null) CACHE.putAll(restored);
        } catch (Throwable ignored) {}
    }

    private static void scheduleSave() {
        // Cancelling the waiting save and scheduling a fresh delay is what turns many puts into
        // one write.
        if (saveTask != null && !saveTask.isDone()) saveTask.cancel(false);
        saveTask = SAVE_SCHEDULER.schedule(TranslationCache::save, SAVE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static synchronized void save() {
        try {
            Files.writeString(cachePath(), GSON.toJson(CACHE));
        } catch (Throwable ignored) {}
    }

    private static Path cachePath() {
        return FabricLoader.getInstance().getConfigDir().resolve("chattranslatorplus_cache.json");
    }
}
