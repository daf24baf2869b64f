/*
 * Sends recorded WAV audio to the Wit.ai speech endpoint and resolves a future with the
 * transcript. The app token is read from the shared config on each call. A blank token, a status
 * outside 2xx, or an exception raised while sending or parsing gives a bracketed message instead
 * of a failed future.
 */
package me.valdedex.chattranslatorplus.client.api.stt;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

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
 * Wit.ai speech endpoint: free, but needs an app token. The language is the Wit.ai app's own.
 */
@Environment(EnvType.CLIENT)
public class WitAiSttAPI implements SpeechToTextAPI {
    /**
     * One client is shared by every call. Its 5 s limit covers only connecting; the request below
     * sets its own 20 s limit for the response.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override public String getId() { return "witai"; }
    @Override public String getDisplayName() { return "Wit.ai (free)"; }
    @Override public int getColor() { return 0xFF1D8CF8; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public String costHint() { return ""; }

    @Override
    public CompletableFuture<String> transcribe(byte[] wav, String language) {
        String token = TranslatorConfig.get().witaiApiKey;
        // A whitespace-only token counts as blank too. The caller gets this message rather than an
        // empty transcript, and no request is sent.
        if (token.isBlank()) return CompletableFuture.completedFuture("[Wit.ai: no token]");

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://api.wit.ai/speech?v=20240304"))
            .header("Authorization", "Bearer " + token)
            .header("Content-Type", "audio/wav")
            .timeout(Duration.ofSeconds(20))
            .POST(HttpRequest.BodyPublishers.ofByteArray(wav))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // Any status from 300 up, or below 200, throws here. The exceptionally stage then
                // turns it into the generic message, so 401 gives "[Wit.ai error]", not "HTTP
                // 401".
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                // The reply streams partial objects; the one marked is_final holds the transcript.
                String text = "";
                // The body is read as concatenated JSON values. Each object with text overwrites
                // the last one. With no is_final object the last text seen wins, and with no text
                // at all the result is empty. A value that is not an object throws, which yields
                // the error message.
                for (JsonStreamParser p = new JsonStreamParser(response.body()); p.hasNext(); ) {
                    JsonObject o = p.next().getAsJsonObject();
                    if (o.has("text")) text = o.get("text").getAsString();
                    if (o.has("is_final") && o.get("is_final").getAsBoolean()) break;
                }
                return text.trim();
            })
            .exceptionally(e -> "[Wit.ai error]");
    }
}
