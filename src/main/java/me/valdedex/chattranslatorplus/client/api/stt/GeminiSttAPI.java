/*
 * Transcribes audio by sending the whole WAV, Base64-encoded, inline in a Gemini generateContent
 * request together with a fixed instruction. It reads the same key and model settings as the
 * Gemini translation backend, and it does not send the language argument. The first text part of
 * the reply is returned trimmed. A reply without parts gives "", and failures give "[Gemini STT
 * error]".
 */
package me.valdedex.chattranslatorplus.client.api.stt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Gemini generateContent with the WAV inline; shares the translation key and model settings.
 */
@Environment(EnvType.CLIENT)
public class GeminiSttAPI implements SpeechToTextAPI {
    /**
     * All calls share this one client; 5 seconds covers only connecting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    // No quotes inside, so it can be put into the JSON body as is.
    private static final String PROMPT = "Transcribe this audio exactly as spoken. "
        + "Reply with the transcription only, or with nothing if there is no speech.";

    @Override public String getId() { return "gemini"; }
    @Override public String getDisplayName() { return "Gemini"; }
    @Override public int getColor() { return 0xFF8E75F0; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public String costHint() { return "~$0.002/min"; }

    @Override
    public CompletableFuture<String> transcribe(byte[] wav, String language) {
        TranslatorConfig cfg = TranslatorConfig.get();
        // Uses the same key as translation; a blank one returns this text, which SttApiManager
        // counts as a failure.
        if (cfg.geminiApiKey.isBlank()) return CompletableFuture.completedFuture("[Gemini: no API key]");
        // A blank model setting falls back to the built-in default model name, the same one
        // translation uses.
        String model = cfg.geminiModel.isBlank() ? "gemini-2.5-flash" : cfg.geminiModel;
        // The body is assembled as a string. Only PROMPT and Base64 text are inserted, and Base64
        // uses letters, digits, '+', '/' and '=', none of which need JSON escaping. The encoding
        // is about 4/3 the size of the input: a 96,000-byte WAV becomes 128,000 characters.
        String body = "{\"contents\":[{\"role\":\"user\",\"parts\":[{\"text\":\"" + PROMPT + "\"},"
            + "{\"inline_data\":{\"mime_type\":\"audio/wav\",\"data\":\""
            + Base64.getEncoder().encodeToString(wav) + "\"}}]}]}";

        // The model name is URL-encoded before it goes into the path, as in the translation
        // backend.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://generativelanguage.googleapis.com/v1beta/models/"
                + URLEncoder.encode(model, StandardCharsets.UTF_8) + ":generateContent"))
            .header("x-goog-api-key", cfg.geminiApiKey)
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(30))
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // A non-2xx status throws here, and exceptionally turns it into the STT error
                // text.
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                JsonObject content = JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("candidates").get(0).getAsJsonObject().getAsJsonObject("content");
                // An empty answer (no speech) may come without parts.
                JsonArray parts = content != null ? content.getAsJsonArray("parts") : null;
                // No content and an empty parts array both mean no speech and give "" rather than
                // an error.
                if (parts == null || parts.isEmpty()) return "";
                // Only the first part is read, unlike the translation backend, which joins all
                // parts.
                return parts.get(0).getAsJsonObject().get("text").getAsString().trim();
            })
            .exceptionally(e -> "[Gemini STT error]");
    }
}
