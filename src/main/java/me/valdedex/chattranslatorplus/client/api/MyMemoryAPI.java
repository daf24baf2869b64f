/*
 * Translates through the MyMemory GET endpoint, which takes the text and a source|target language
 * pair, and returns responseData.translatedText from the JSON reply. Any error resolves to
 * "[Translation error]".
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

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * MyMemory - free translation API, no key required.
 */
@Environment(EnvType.CLIENT)
public class MyMemoryAPI implements TranslationAPI {
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override
    public String getId() { return "mymemory"; }
    @Override
    public String getDisplayName() { return "MyMemory (free)"; }
    @Override
    public boolean requiresApiKey() { return false; }
    @Override
    public int getColor() { return 0xFF4A90D9; }
    @Override
    public char getIconChar() { return 'M'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        // A source of "auto" is replaced by "en", so with auto-detect the text is always described
        // to this service as English.
        String from = sourceLang.equals("auto") ? "en" : sourceLang;
        String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8);
        // %7C is the encoded "|" between the pair, e.g. source "auto" and target "de" give
        // "en%7Cde".
        String url = "https://api.mymemory.translated.net/get?q=" + encoded
            + "&langpair=" + from + "%7C" + targetLang;

        // Here both the connect and the overall request time are capped at 5 s.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("User-Agent", "ChatTranslatorPlus/1.0")
            .timeout(Duration.ofSeconds(5))
            .GET()
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // A reply without responseData or translatedText throws and becomes the error
                // string.
                return json.getAsJsonObject("responseData").get("translatedText").getAsString();
            })
            .exceptionally(e -> "[Translation error]");
    }
}
