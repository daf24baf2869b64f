/*
 * Translates through Google's public gtx endpoint with a GET request and reads its nested-array
 * JSON reply. Besides returning the joined translation, it stores the reported source language in
 * TranslationManager. Any failure, from network to parsing, resolves to "[Google error]", which
 * TranslationManager treats as a failed attempt.
 */
package me.valdedex.chattranslatorplus.client.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.TranslationManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Google Translate using the public client=gtx endpoint.
 * Records the detected source language alongside the translation.
 */
@Environment(EnvType.CLIENT)
public class GoogleTranslateAPI implements TranslationAPI {
    /**
     * One shared client with a 5 s connect timeout; each request also has an 8 s overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override
    public String getId() { return "google"; }
    @Override
    public String getDisplayName() { return "Google Translate"; }
    @Override
    public boolean requiresApiKey() { return false; }
    @Override
    public int getColor() { return 0xFF4285F4; }
    @Override
    public char getIconChar() { return 'G'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8);
        // Only the text is URL-encoded; the language codes are inserted exactly as given.
        String url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + sourceLang
            + "&tl=" + targetLang + "&dt=t&q=" + encoded;

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("User-Agent", "Mozilla/5.0")
            .timeout(Duration.ofSeconds(8))
            .GET()
            .build();

        // Any exception, from the request or from parsing inside thenApply, becomes "[Google
        // error]".
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // The reply is a JSON array: index 2, when present, holds the detected source
                // language, and index 0 the translated segments.
                JsonArray arr = JsonParser.parseString(response.body()).getAsJsonArray();
                // Extract detected language
                if (arr.size() > 2 && !arr.get(2).isJsonNull()) {
                    try {
                        // A detected language that is not a string is ignored without failing the
                        // translation.
                        TranslationManager.setDetectedLanguage(arr.get(2).getAsString());
                    } catch (Exception ignored) {}
                }
                JsonArray parts = arr.get(0).getAsJsonArray();
                StringBuilder sb = new StringBuilder();
                for (var elem : parts) {
                    // Each segment's first element is a translated piece, so [["Hola
                    // ",…],["mundo",…]] gives "Hola mundo".
                    JsonElement p = elem.getAsJsonArray().get(0);
                    if (!p.isJsonNull()) sb.append(p.getAsString());
                }
                return sb.toString();
            })
            .exceptionally(e -> "[Google error]");
    }
}
