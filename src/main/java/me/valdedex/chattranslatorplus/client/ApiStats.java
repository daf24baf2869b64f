/*
 * Keeps in-memory success, failure and latency tallies, in one map for translation APIs and one
 * for speech-to-text providers, each keyed by id in first-recorded order. Every public method is
 * synchronized on the class, and the private record helper relies on that lock because it is only
 * called from inside them. Nothing is persisted, and reset empties both maps.
 */
package me.valdedex.chattranslatorplus.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Runtime per-API success/failure counters for the current session. */
@Environment(EnvType.CLIENT)
public class ApiStats {

    @Environment(EnvType.CLIENT)
    public static class Counter {
        public int success;
        public int failure;
        public long totalLatencyMs;

        public int total() { return success + failure; }
        /**
         * Integer mean over all calls, failures included: 3 successes and 1 failure totalling 1000
         * ms give 250. With zero calls it returns 0 instead of dividing by zero.
         */
        public long avgLatencyMs() {
            return total() == 0 ? 0 : totalLatencyMs / total();
        }
    }

    /** apiId → counter */
    private static final Map<String, Counter> TRANSLATION = new LinkedHashMap<>();
    /** providerId → counter */
    private static final Map<String, Counter> STT = new LinkedHashMap<>();

    public static synchronized void recordTranslation(String apiId, boolean success, long latencyMs) {
        record(TRANSLATION, apiId, success, latencyMs);
    }

    public static synchronized void recordStt(String providerId, boolean success, long latencyMs) {
        record(STT, providerId, success, latencyMs);
    }

    private static void record(Map<String, Counter> map, String id, boolean success, long latencyMs) {
        Counter c = map.computeIfAbsent(id, k -> new Counter());
        if (success) c.success++; else c.failure++;
        c.totalLatencyMs += latencyMs;
    }

    /**
     * Copies only the map; the Counter values are the same live objects, so their fields can keep
     * changing after this returns.
     */
    public static synchronized Map<String, Counter> translationStats() {
        return new LinkedHashMap<>(TRANSLATION);
    }

    public static synchronized Map<String, Counter> sttStats() {
        return new LinkedHashMap<>(STT);
    }

    public static synchronized void reset() {
        TRANSLATION.clear();
        STT.clear();
    }
}
