/*
 * Sends the PCM samples of a WAV recording to Google's speech endpoint with the 44-byte header
 * stripped, and returns the first non-empty transcript from its line-by-line JSON reply. The
 * sample rate is read from fixed header offsets and sent in the Content-Type, so the recorder's
 * header layout must match those offsets. No key is needed. Too-short input and any failure give
 * "[Google STT error]".
 */
package me.valdedex.chattranslatorplus.client.api.stt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Google's free (unofficial) speech endpoint: raw 16-bit PCM in, one JSON object per line out.
 */
@Environment(EnvType.CLIENT)
public class GoogleFreeSttAPI implements SpeechToTextAPI {
    /**
     * All calls share this one client; 5 seconds limits only the connection.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    /** MicrophoneManager.toWav writes a plain 44-byte header: RIFF, fmt and data chunk heads. */
    private static final int WAV_HEADER = 44;

    @Override public String getId() { return "google_free"; }
    @Override public String getDisplayName() { return "Google (free)"; }
    @Override public int getColor() { return 0xFF4285F4; }
    @Override public boolean requiresApiKey() { return false; }
    /**
     * An empty hint marks this engine as free in the settings screen.
     */
    @Override public String costHint() { return ""; }

    @Override
    public CompletableFuture<String> transcribe(byte[] wav, String language) {
        // Input shorter than the header cannot hold the rate field, so it is rejected before bytes
        // 24..27 are read.
        if (wav.length < WAV_HEADER) return CompletableFuture.completedFuture("[Google STT error]");
        // Sample rate: little-endian int at bytes 24..27 of the fmt chunk.
        int rate = (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8 | (wav[26] & 0xFF) << 16 | (wav[27] & 0xFF) << 24;
        // "auto" is sent as "en-US"; any other code passes through unchanged.
        String lang = language.equals("auto") ? "en-US" : language;

        // Example: rate bytes 80 3E 00 00 give 0x3E80 = 16000, sent as "audio/l16; rate=16000".
        // The body starts at byte 44, so a header-only WAV sends an empty body.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://www.google.com/speech-api/v2/recognize?output=json&lang=" + lang))
            .header("Content-Type", "audio/l16; rate=" + rate)
            .timeout(Duration.ofSeconds(20))
            .POST(HttpRequest.BodyPublishers.ofByteArray(wav, WAV_HEADER, wav.length - WAV_HEADER))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // A non-2xx status throws, and exceptionally maps it to the error text.
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                // The first non-empty "result" holds the transcript; silence gives only empty ones.
                for (JsonStreamParser p = new JsonStreamParser(response.body()); p.hasNext(); ) {
                    // JsonStreamParser reads one top-level value after another. A value that is
                    // not an object throws, and one without "result" gives null and is skipped.
                    JsonArray result = p.next().getAsJsonObject().getAsJsonArray("result");
                    if (result == null || result.isEmpty()) continue;
                    // Only the first alternative of the first non-empty result is used.
                    JsonObject alt = result.get(0).getAsJsonObject().getAsJsonArray("alternative").get(0).getAsJsonObject();
                    return alt.get("transcript").getAsString().trim();
                }
                // If every result is empty, the recording is reported as silence (""), not as an
                // error.
                return "";
            })
            .exceptionally(e -> "[Google STT error]");
    }
}
