/*
 * Uses Gemini's models endpoint in two ways. translate posts a generateContent request whose
 * system instruction is the shared prompt and whose single user turn is the chat text, then joins
 * the text parts of the first candidate. listModels fetches the model catalog and keeps the names
 * that support generateContent. Both methods use one HttpClient and the MODELS_URL base. Both turn
 * any failure of the request chain into an ordinary value: "[Gemini error]" or an empty list. The
 * parts helper builds the content shape used for both the system instruction and the user turn.
 */
package me.valdedex.chattranslatorplus.client.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Google Gemini via generateContent. Uses its own prompt when one is set, else the shared AI prompt.
 */
@Environment(EnvType.CLIENT)
public class GeminiAPI implements TranslationAPI {
    /**
     * All calls share this one client; its 5-second limit covers only connecting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    /**
     * Base URL for both calls: translate appends "/model:generateContent", and listModels appends
     * query parameters.
     */
    private static final String MODELS_URL = "https://generativelanguage.googleapis.com/v1beta/models";

    @Override public String getId() { return "gemini"; }
    @Override public String getDisplayName() { return "Gemini"; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public int getColor() { return 0xFF8E75F0; }
    @Override public char getIconChar() { return '*'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        TranslatorConfig cfg = TranslatorConfig.get();
        // A blank key returns this bracketed text immediately, without a request.
        if (cfg.geminiApiKey.isBlank()) return CompletableFuture.completedFuture("[Gemini: no API key]");
        // A blank model setting falls back to the built-in default model name.
        String model = cfg.geminiModel.isBlank() ? "gemini-2.5-flash" : cfg.geminiModel;
        // Example: if geminiPrompt is blank and aiPrompt is "Translate to {lang}" with target
        // "it", the result is the template with {lang} replaced by LanguageList's name for "it".
        // The current tone's instruction is appended if a tone is set.
        String prompt = OpenAIAPI.prompt(cfg.geminiPrompt.isBlank() ? cfg.aiPrompt : cfg.geminiPrompt, targetLang);

        JsonObject body = new JsonObject();
        // The system instruction is a content object with no role, so the output of parts is used
        // as is; only the user turn below gets a role.
        body.add("system_instruction", parts(prompt));
        JsonObject user = parts(text);
        user.addProperty("role", "user");
        JsonArray contents = new JsonArray();
        contents.add(user);
        body.add("contents", contents);

        // The model is encoded so that a mistyped name gives an error reply instead of a bad URI.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(MODELS_URL + "/" + URLEncoder.encode(model, StandardCharsets.UTF_8) + ":generateContent"))
            .header("x-goog-api-key", cfg.geminiApiKey)
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(20))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        // Status failures and parse failures are thrown inside thenApply, and exceptionally maps
        // them all to the same error text.
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // The answer may be split over several parts; they are joined in order.
                StringBuilder sb = new StringBuilder();
                // Only the first candidate is read. A missing candidates array, or a candidate
                // without content or parts, throws and ends as "[Gemini error]".
                for (JsonElement part : json.getAsJsonArray("candidates").get(0).getAsJsonObject()
                        .getAsJsonObject("content").getAsJsonArray("parts")) {
                    sb.append(part.getAsJsonObject().get("text").getAsString());
                }
                // Example: the parts "Ciao" and " mondo " join to "Ciao mondo " and are trimmed to
                // "Ciao mondo".
                return sb.toString().trim();
            })
            .exceptionally(e -> "[Gemini error]");
    }

    /**
     * Names (without "models/") of the models the key can use for generateContent. An invalid key
     * or any error gives an empty list; the future never completes exceptionally.
     */
    public static CompletableFuture<List<String>> listModels(String key) {
        // Here the key travels as a query parameter, URL-encoded so characters such as '&' cannot
        // split the query. pageSize=100 asks for up to 100 models, and only this one page is read.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(MODELS_URL + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "&pageSize=100"))
            .timeout(Duration.ofSeconds(10))
            .GET()
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                List<String> names = new ArrayList<>();
                // Only exactly 200 counts here, stricter than the 2xx test in translate; any other
                // status yields the empty list.
                if (response.statusCode() != 200) return names;
                // JsonArray.contains compares elements with equals, so a primitive holding the
                // same string matches the entry in the method list.
                JsonPrimitive generate = new JsonPrimitive("generateContent");
                for (JsonElement e : JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("models")) {
                    JsonObject m = e.getAsJsonObject();
                    // A model without supportedGenerationMethods is skipped instead of failing the
                    // whole list.
                    JsonArray methods = m.getAsJsonArray("supportedGenerationMethods");
                    if (methods != null && methods.contains(generate)) {
                        // Example: "models/gemini-2.5-flash" becomes "gemini-2.5-flash"; the ^
                        // anchor strips the prefix only at the start of the name.
                        names.add(m.get("name").getAsString().replaceFirst("^models/", ""));
                    }
                }
                return names;
            })
            .exceptionally(e -> List.of());
    }

    /** {"parts":[{"text":text}]} */
    private static JsonObject parts(String text) {
        // Each call builds new objects, so translate can add a role to the user copy without
        // changing the system instruction.
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject o = new JsonObject();
        o.add("parts", parts);
        return o;
    }
}
