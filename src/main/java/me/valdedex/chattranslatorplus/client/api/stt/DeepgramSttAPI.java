/*
 * Transcribes a WAV recording by posting its bytes unchanged to Deepgram's listen endpoint, then
 * returns the first alternative of the first channel. The language argument selects either
 * automatic detection or a fixed language parameter. Any failure once the request is sent becomes
 * "[Deepgram error]".
 */
package me.valdedex.chattranslatorplus.client.api.stt;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Deepgram pre-recorded transcription with the nova-2 model.
 */
@Environment(EnvType.CLIENT)
public class DeepgramSttAPI implements SpeechToTextAPI {
    /**
     * All calls share this one client; 5 seconds limits only the connection.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override public String getId() { return "deepgram"; }
    @Override public String getDisplayName() { return "Deepgram"; }
    @Override public int getColor() { return 0xFF13EF93; }
    @Override public boolean requiresApiKey() { return true; }
    /**
     * Display text for the settings tile; it does not affect any request.
     */
    @Override public String costHint() { return "~$0.0043/min"; }

    @Override
    public CompletableFuture<String> transcribe(byte[] wav, String language) {
        String key = TranslatorConfig.get().deepgramApiKey;
        // Without a key no request is made. SttApiManager treats this bracketed text as a failed
        // attempt and moves on to its fallbacks.
        if (key.isBlank()) return CompletableFuture.completedFuture("[Deepgram: no API key]");
        // Example: "auto" adds detect_language=true, and "it" adds language=it to the query.
        String lang = language.equals("auto") ? "detect_language=true" : "language=" + language;

        // Deepgram uses the "Token" authorization scheme. The body is the whole WAV, header
        // included, labelled audio/wav. The 30-second timeout bounds upload and processing.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://api.deepgram.com/v1/listen?model=nova-2&smart_format=true&" + lang))
            .header("Authorization", "Token " + key)
            .header("Content-Type", "audio/wav")
            .timeout(Duration.ofSeconds(30))
            .POST(HttpRequest.BodyPublishers.ofByteArray(wav))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                // A recording without speech yields an empty transcript, which is returned as "".
                // Missing results, channels or alternatives throw and become the error text.
                return JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonObject("results").getAsJsonArray("channels").get(0).getAsJsonObject()
                    .getAsJsonArray("alternatives").get(0).getAsJsonObject()
                    .get("transcript").getAsString().trim();
            })
            .exceptionally(e -> "[Deepgram error]");
    }
}
