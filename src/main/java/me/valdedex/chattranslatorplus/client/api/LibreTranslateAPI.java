/*
 * Sends a JSON POST to a LibreTranslate server, either the one set in the config or the public
 * default, and returns the translatedText field of the reply. Any error resolves to
 * "[LibreTranslate error]", which TranslationManager counts as a failure and handles with a retry
 * and then the fallback list.
 */
package me.valdedex.chattranslatorplus.client.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * LibreTranslate — open-source, self-hostable translation API.
 * Default endpoint: https://libretranslate.com
 */
@Environment(EnvType.CLIENT)
public class LibreTranslateAPI implements TranslationAPI {
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Override public String getId() { return "libretranslate"; }
    @Override public String getDisplayName() { return "LibreTranslate"; }
    @Override public boolean requiresApiKey() { return false; }
    @Override public int getColor() { return 0xFF009688; }
    @Override public char getIconChar() { return 'T'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        TranslatorConfig cfg = TranslatorConfig.get();
        // The config is read on every call, so a changed server takes effect on the next
        // translation.
        String baseUrl = cfg.libreTranslateUrl.isBlank() ? "https://libretranslate.com" : cfg.libreTranslateUrl;

        JsonObject body = new JsonObject();
        body.addProperty("q", text);
        body.addProperty("source", sourceLang);
        body.addProperty("target", targetLang);
        body.addProperty("format", "text");
        // The key field is sent only when one is configured, so keyless servers get a request
        // without it.
        if (!cfg.libreTranslateApiKey.isBlank()) {
            body.addProperty("api_key", cfg.libreTranslateApiKey);
        }

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/translate"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // A reply without translatedText, e.g. an error object, throws here and is turned
                // into the error string.
                return json.get("translatedText").getAsString();
            })
            .exceptionally(e -> "[LibreTranslate error]");
    }
}
