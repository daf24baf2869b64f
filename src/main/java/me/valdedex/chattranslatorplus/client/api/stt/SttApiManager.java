package me.valdedex.chattranslatorplus.client.api.stt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.ApiStats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Registry of the speech-to-text engines, and transcription with fallback to the free ones.
 */
@Environment(EnvType.CLIENT)
public class SttApiManager {
    /** Insertion order is the order of the tiles in the settings screen. */
    private static final Map<String, SpeechToTextAPI> ENGINES = new LinkedHashMap<>();

    // Fallback order when the chosen engine fails
    private static final List<String> FALLBACK_ORDER = List.of("google_free", "witai");

    static {
        // get() falls back to "google_free", so that engine must stay registered.
        register(new GoogleFreeSttAPI());
        register(new WitAiSttAPI());
        register(new GeminiSttAPI());
        register(new WhisperSttAPI());
        register(new DeepgramSttAPI());
    }

    private static void register(SpeechToTextAPI api) {
        // A repeated id replaces the engine but keeps the first tile position.
        ENGINES.put(api.getId(), api);
    }

    public static Map<String, SpeechToTextAPI> getAll() {
        // The registry itself, not a copy.
        return ENGINES;
    }

    /** Never null: an unknown or blank id gives the free Google engine. */
    public static SpeechToTextAPI get(String id) {
        SpeechToTextAPI api = id == null ? null : ENGINES.get(id);
        return api != null ? api : ENGINES.get("google_free");
    }

    /**
     * Tries the given engine, then the FALLBACK_ORDER entries from fallbackIndex on, skipping the
     * first engine, until one succeeds. Returns the transcript ("" for no speech) or the last error
     * text; never completes exceptionally.
     */
    public static CompletableFuture<String> transcribeWithFallback(byte[] wav, String language, String providerId, int fallbackIndex) {
        SpeechToTextAPI api = get(providerId);
        // The resolved id, after any fallback to google_free, is the one later skipped.
        return attempt(wav, language, api, fallbackIndex, api.getId());
    }

    private static CompletableFuture<String> attempt(byte[] wav, String language, SpeechToTextAPI api, int fallbackIndex, String firstId) {
        String error = "[" + api.getDisplayName() + " error]";
        long start = System.currentTimeMillis();
        CompletableFuture<String> call;
        // A transcribe that throws right away is treated like one that returns the error text.
        try {
            call = api.transcribe(wav, language);
        } catch (RuntimeException e) {
            call = CompletableFuture.completedFuture(error);
        }
        // A failed future or a null result becomes the error text before the success check.
        return call.exceptionally(e -> error).thenCompose(r -> {
            String result = r != null ? r : error;
            // Success is judged by text alone: any result starting with "[" fails, and "" (no
            // speech) succeeds.
            boolean ok = !result.startsWith("[");
            // Every attempt, fallbacks included, is recorded with its own duration.
            ApiStats.recordStt(api.getId(), ok, System.currentTimeMillis() - start);
            if (ok) return CompletableFuture.completedFuture(result);
            // Passing i + 1 tries each fallback at most once per chain; the first engine is not
            // tried again.
            for (int i = fallbackIndex; i < FALLBACK_ORDER.size(); i++) {
                String id = FALLBACK_ORDER.get(i);
                // Example: first engine "witai", index 0. google_free is tried with index 1. If it
                // fails, "witai" is skipped and google_free's error is returned.
                if (id.equals(firstId)) continue;
                return attempt(wav, language, ENGINES.get(id), i + 1, firstId);
            }
            // With the list used up, the last attempt's error text is returned.
            return CompletableFuture.completedFuture(result);
        });
    }
}
