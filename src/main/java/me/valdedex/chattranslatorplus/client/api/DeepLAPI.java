/*
 * Translates text through DeepL's v2 translate endpoint. translate picks the host from the key and
 * sends the text as a one-element array with upper-cased language codes. It returns the first
 * translation in the reply. A failed request, a bad status or an unparsable reply yields "[DeepL
 * error]" as a normal result, never an exceptional future.
 */
package me.valdedex.chattranslatorplus.client.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
 * DeepL - needs an API key; free-plan keys (ending in ":fx") use the free host.
 */
@Environment(EnvType.CLIENT)
public class DeepLAPI implements TranslationAPI {
    /**
     * All calls share this one client; the 5-second limit covers only the connection, not the full
     * request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override public String getId() { return "deepl"; }
    @Override public String getDisplayName() { return "DeepL"; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public int getColor() { return 0xFF2A7AB0; }
    @Override public char getIconChar() { return 'D'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        String key = TranslatorConfig.get().deeplApiKey;
        // Without a key no request is made; the bracketed text comes back as an ordinary result.
        if (key.isBlank()) return CompletableFuture.completedFuture("[DeepL: no API key]");
        // The suffix test is case-sensitive, so only an exact ":fx" ending selects the free host.
        String host = key.endsWith(":fx") ? "https://api-free.deepl.com" : "https://api.deepl.com";

        JsonObject body = new JsonObject();
        JsonArray texts = new JsonArray();
        // The API takes a list of texts; with one entry, the single translation comes back at
        // index 0.
        texts.add(text);
        body.add("text", texts);
        // DeepL wants upper-case codes; without source_lang it detects the language itself.
        body.addProperty("target_lang", targetLang.toUpperCase());
        // Example: "de" is sent as "DE", while "auto" leaves the field out. sourceLang must not be
        // null, since equals is called on it.
        if (!sourceLang.equals("auto")) body.addProperty("source_lang", sourceLang.toUpperCase());

        // DeepL uses the "DeepL-Auth-Key" authorization scheme. The 8-second timeout is shorter
        // than the 20 seconds used by the AI backends.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(host + "/v2/translate"))
            .header("Authorization", "DeepL-Auth-Key " + key)
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(8))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // A rejected key (403), quota or other non-2xx status maps to "[DeepL error]".
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // The text is returned untrimmed. A missing translations array or an empty one
                // throws and becomes "[DeepL error]".
                return json.getAsJsonArray("translations").get(0).getAsJsonObject().get("text").getAsString();
            })
            .exceptionally(e -> "[DeepL error]");
    }
}
