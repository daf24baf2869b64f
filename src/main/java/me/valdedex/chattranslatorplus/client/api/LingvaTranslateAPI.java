/*
 * Translates through a Lingva instance with a GET request that carries the languages and the text
 * in the path, reading the translation field from the JSON reply. The instance is the configured
 * one or the built-in default, and any error resolves to "[Lingva error]".
 */
package me.valdedex.chattranslatorplus.client.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Lingva Translate - frontend for Google Translate.
 */
@Environment(EnvType.CLIENT)
public class LingvaTranslateAPI implements TranslationAPI {
    /**
     * Shared client with a 5 s connect timeout; each request may take up to 8 s.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override
    public String getId() { return "lingva"; }
    @Override
    public String getDisplayName() { return "Lingva (Google)"; }
    @Override
    public boolean requiresApiKey() { return false; }
    @Override
    public int getColor() { return 0xFF66AA44; }
    @Override
    public char getIconChar() { return 'L'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        // Blank config means the default instance; the config is read on each call.
        String base = TranslatorConfig.get().lingvaUrl.isBlank()
            ? "https://lingva.ml" : TranslatorConfig.get().lingvaUrl;
        // URLEncoder emits "+" for spaces, which a path segment would keep literally, so it
        // becomes "%20": "good morning" turns into "good%20morning".
        String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
        String url = base + "/api/v1/" + sourceLang + "/" + targetLang + "/" + encoded;

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("User-Agent", "ChatTranslatorPlus/1.0")
            .timeout(Duration.ofSeconds(8))
            .GET()
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // A missing translation field throws and yields the error string.
                return json.get("translation").getAsString();
            })
            .exceptionally(e -> "[Lingva error]");
    }
}
