/*
 * Turns each edit of the chat input into a debounced, cached translation that the UI reads back
 * through the volatile state getters. onInputChanged strips an optional "[tone]" prefix, ignores
 * repeats, blank text and commands, and schedules translateWithFallback on a single scheduler
 * thread. That method answers from TranslationCache when it can; otherwise it calls the backend,
 * retries once after 500 ms, then walks a fixed list of free backends. Only the result matching
 * the latest input and tone is published.
 */
package me.valdedex.chattranslatorplus.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.valdedex.chattranslatorplus.client.api.APIManager;
import me.valdedex.chattranslatorplus.client.api.TranslationAPI;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Core engine: manages translation state, auto-translate, per-message tone control, and detected language.
 */
@Environment(EnvType.CLIENT)
public class TranslationManager {
    /**
     * Single thread that fires both the debounce timers and the retry delays.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    // Pattern for per-message tone: "[toneName] message"
    private static final Pattern TONE_PATTERN = Pattern.compile("^\\[([a-zA-Z][a-zA-Z0-9\\-]*)\\]\\s*(\\S[\\s\\S]*)$");

    // Fallback order when user's API fails
    private static final List<String> FALLBACK_ORDER = List.of("google", "mymemory", "lingva");

    // Available tone names
    public static final String[] TONE_NAMES = {
        "professional", "formal", "casual", "friendly", "slang", "funny", "sarcastic",
        "poetic", "angry", "cute", "medieval", "gen-z", "academic", "simple",
        "dramatic", "romantic", "pirate", "baby", "corporate", "rude"
    };

    // Tone -> detailed meaning/instruction for LLM
    private static final Map<String, String> TONES = Map.ofEntries(
        Map.entry("professional",  "Translate using formal, professional business language suitable for executive correspondence. Be precise, concise, and respectful. Avoid slang or casual phrasing."),
        Map.entry("formal",        "Translate into highly formal, elevated language. Use sophisticated vocabulary, formal grammatical structures, and avoid all contractions and colloquialisms."),
        Map.entry("casual",        "Use casual, relaxed, everyday language."),
        Map.entry("friendly",      "Use warm, friendly, and approachable language."),
        Map.entry("slang",         "Use modern internet slang and colloquialisms."),
        Map.entry("funny",         "Make it humorous and playful while preserving meaning."),
        Map.entry("sarcastic",     "Use a sarcastic, ironic, dry tone."),
        Map.entry("poetic",        "Use poetic, expressive, literary language."),
        Map.entry("angry",         "Use an aggressive, blunt, confrontational tone."),
        Map.entry("cute",          "Use cute, sweet, adorable language."),
        Map.entry("medieval",      "Use archaic, old English medieval-style language."),
        Map.entry("gen-z",         "Use Gen Z internet speak: no cap, bussin, lowkey, slay, fr fr, etc."),
        Map.entry("genz",          "Use Gen Z internet speak: no cap, bussin, lowkey, slay, fr fr, etc."),
        Map.entry("academic",      "Use academic, scholarly language with precise vocabulary."),
        Map.entry("simple",        "Use very simple language, easy for anyone to understand."),
        Map.entry("dramatic",      "Use dramatic, theatrical, over-the-top language."),
        Map.entry("romantic",      "Use romantic, passionate, loving language."),
        Map.entry("pirate",        "Speak like a pirate. Arr! Use pirate expressions."),
        Map.entry("baby",          "Use baby talk, simple words, lots of diminutives."),
        Map.entry("corporate",     "Use corporate jargon and buzzwords (synergy, leverage, etc)."),
        Map.entry("rude",          "Be blunt and borderline rude, but keep the meaning.")
    );

    public static String getToneInstruction(String tone) {
        if (tone == null || tone.isBlank()) return "";
        // Lookup is case-insensitive; blank gives "", "genz" is accepted as well as "gen-z", and a
        // name with no entry, e.g. "spooky", gives "Use a spooky tone.".
        return TONES.getOrDefault(tone.toLowerCase(), "Use a " + tone + " tone.");
    }

    // State
    private static volatile String currentTranslation = "";
    private static volatile String lastInput = "";
    private static volatile String currentTone = "";
    private static volatile String detectedLanguage = "";
    private static volatile boolean pending = false;
    /**
     * Holds only the most recent scheduled translation, which each new input cancels if its timer
     * has not fired yet.
     */
    private static ScheduledFuture<?> debounceTask;
    private static final long RETRY_DELAY_MS = 500;

    public static String getCurrentTranslation() { return currentTranslation; }
    public static boolean isPending() { return pending; }
    public static String getCurrentTone() { return currentTone; }
    public static String getDetectedLanguage() { return detectedLanguage; }
    public static void setDetectedLanguage(String lang) { detectedLanguage = lang; }

    private static boolean isAIApi(String id) {
        return switch (id) {
            case "gemini", "claude", "openai", "deepseek" -> true;
            default -> false;
        };
    }

    private static long debounceMs() {
        // An AI backend or any tone gives 1500 ms, otherwise 250 ms; the tone read here is the one
        // onInputChanged has just stored.
        boolean ai = isAIApi(TranslatorConfig.get().selectedApi) || !currentTone.isBlank();
        return ai ? 1500 : 250;
    }

    public static void onInputChanged(String rawText) {
        String text = rawText;
        String tone = "";
        // The tone must start with a letter and be followed by non-space text, e.g. "[Pirate]
        // hello there" gives tone "Pirate" and text "hello there", while "[pirate]" alone does not
        // match and is translated as plain text.
        Matcher m = TONE_PATTERN.matcher(rawText);
        if (m.matches()) {
            // Lowercased so "[Pirate]" and "[pirate]" count as the same tone.
            tone = m.group(1).toLowerCase();
            text = m.group(2).trim();
        }

        // Unchanged text and tone leave the running or finished translation alone.
        if (text.equals(lastInput) && tone.equals(currentTone)) return;
        lastInput = text;
        currentTone = tone;
        // Cleared here because backends such as Google set it again from their reply.
        detectedLanguage = "";

        // Chat commands starting with "/" are never translated.
        if (text.isBlank() || text.startsWith("/")) {
            currentTranslation = "";
            pending = false;
            return;
        }

        TranslatorConfig cfgCheck = TranslatorConfig.get();
        String src = cfgCheck.sourceLanguage;
        String tgt = cfgCheck.targetLanguage;

        // Equal languages, compared ignoring case, e.g. "en" and "EN", need no translation; a
        // source of "auto" always proceeds.
        if (!src.equals("auto") && src.equalsIgnoreCase(tgt)) {
            currentTranslation = "";
            pending = false;
            return;
        }

        pending = true;
        // Placeholder shown while the debounce and the request run.
        currentTranslation = "...";

        if (debounceTask != null && !debounceTask.isDone()) debounceTask.cancel(false);
        String finalText = text, finalTone = tone;
        debounceTask = SCHEDULER.schedule(() -> {
            // Config is read again when the timer fires, so a language or API change made during
            // the debounce window is used.
            TranslatorConfig cfg = TranslatorConfig.get();
            translateWithFallback(finalText, cfg.sourceLanguage, cfg.targetLanguage, cfg.selectedApi, 0)
                .thenAccept(result -> {
                    // Only the result for the latest input and tone is published; a stale result
                    // is discarded and pending stays true.
                    if (finalText.equals(lastInput) && finalTone.equals(currentTone)) {
                        currentTranslation = result;
                        pending = false;
                    }
                });
        }, debounceMs(), TimeUnit.MILLISECONDS);
    }

    private static CompletableFuture<String> translateWithFallback(String text, String src, String tgt, String apiId, int fallbackIndex) {
        // The tone is part of the key, so a toned and an untoned translation of a text are kept apart.
        String cacheKey = TranslationCache.makeKey(apiId, src, tgt, currentTone.isBlank() ? text : "[" + currentTone + "] " + text);
        // A hit returns at once and records no API statistics.
        String cached = TranslationCache.get(cacheKey);
        if (cached != null) return CompletableFuture.completedFuture(cached);

        // An id missing from the registry falls back to the selected API, while stats and the
        // cache key still use the given id.
        TranslationAPI api = APIManager.getAll().getOrDefault(apiId, APIManager.getSelected());
        long start = System.currentTimeMillis();
        return api.translate(text, src, tgt).thenCompose(result -> {
            // Any result starting with "[" counts as a failure; the backends return such bracketed
            // strings on error.
            ApiStats.recordTranslation(apiId, !result.startsWith("["), System.currentTimeMillis() - start);
            return handleTranslateResult(result, api, text, src, tgt, apiId, cacheKey, fallbackIndex, true);
        });
    }

    private static CompletableFuture<String> handleTranslateResult(String result, TranslationAPI api, String text, String src, String tgt, String apiId, String cacheKey, int fallbackIndex, boolean allowRetry) {
        // Success is the only path that fills the cache, under the key built for the API of this
        // attempt.
        if (!result.startsWith("[")) {
            TranslationCache.put(cacheKey, result);
            return CompletableFuture.completedFuture(result);
        }
        // First failure: the same API is called once more after RETRY_DELAY_MS, and that result is
        // handled with retries turned off.
        if (allowRetry) {
            CompletableFuture<String> retry = new CompletableFuture<>();
            long retryStart = System.currentTimeMillis();
            SCHEDULER.schedule(() -> api.translate(text, src, tgt).thenAccept(r -> {
                ApiStats.recordTranslation(apiId, !r.startsWith("["), System.currentTimeMillis() - retryStart);
                retry.complete(r);
            }), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
            return retry.thenCompose(r -> handleTranslateResult(r, api, text, src, tgt, apiId, cacheKey, fallbackIndex, false));
        }
        // Second failure: move to the next fallback from fallbackIndex, skipping the failing API
        // and unregistered ids; the chosen one gets its own retry. E.g. selected "google" fails
        // twice, so index 0 is skipped and "mymemory" runs with index 2; if it also fails,
        // "lingva" runs with index 3, after which the loop finds nothing.
        for (int i = fallbackIndex; i < FALLBACK_ORDER.size(); i++) {
            String fallbackId = FALLBACK_ORDER.get(i);
            if (fallbackId.equals(apiId) || !APIManager.getAll().containsKey(fallbackId)) continue;
            return translateWithFallback(text, src, tgt, fallbackId, i + 1);
        }
        // All backends exhausted: an empty string is published as the translation.
        return CompletableFuture.completedFuture("");
    }

    public static void reset() {
        currentTranslation = "";
        lastInput = "";
        currentTone = "";
        detectedLanguage = "";
        pending = false;
        // A translation already in flight is then dropped by the guard in onInputChanged, since
        // non-blank text never equals the now empty lastInput.
        if (debounceTask != null) debounceTask.cancel(false);
    }
}
