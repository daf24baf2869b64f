/*
 * Translates one chat message with Anthropic's Messages API. translate reads the settings and
 * builds a JSON body: the chat text is the single user turn, and the shared AI prompt is the
 * system text. It posts the body asynchronously and returns the text of the first content block in
 * the reply. A failed request, a non-2xx status or an unexpected reply shape completes the future
 * normally with "[Claude error]" instead of exceptionally.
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
 * Anthropic Claude via the Messages API.
 */
@Environment(EnvType.CLIENT)
public class ClaudeAPI implements TranslationAPI {
    /**
     * All calls share this one client. The 5-second limit applies only to connecting; each request
     * sets its own overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override public String getId() { return "claude"; }
    @Override public String getDisplayName() { return "Claude"; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public int getColor() { return 0xFFD97757; }
    @Override public char getIconChar() { return 'C'; }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        TranslatorConfig cfg = TranslatorConfig.get();
        // A blank key returns this bracketed text at once, as a normal result, and no request is
        // sent.
        if (cfg.claudeApiKey.isBlank()) return CompletableFuture.completedFuture("[Claude: no API key]");

        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.addProperty("content", text);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        // A blank model setting falls back to the built-in Haiku model name.
        body.addProperty("model", cfg.claudeModel.isBlank() ? "claude-haiku-4-5-20251001" : cfg.claudeModel);
        // The Messages API requires max_tokens; 1024 caps the length of the reply in tokens.
        body.addProperty("max_tokens", 1024);
        // OpenAIAPI.prompt builds the system text, so the {lang} substitution and tone instruction
        // match the other AI backends.
        body.addProperty("system", OpenAIAPI.prompt(cfg.aiPrompt, targetLang));
        body.add("messages", messages);

        // Anthropic authenticates with the x-api-key header and also expects an anthropic-version
        // header. The 20-second timeout bounds the whole exchange.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://api.anthropic.com/v1/messages"))
            .header("x-api-key", cfg.claudeApiKey)
            .header("anthropic-version", "2023-06-01")
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(20))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // Integer division groups status codes: 200 to 299 give 2. Any other status
                // throws, and the exceptionally stage turns that into the error text.
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                // Malformed JSON, or a missing content array or text field, also throws here and
                // ends as "[Claude error]".
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                // The reply is a list of content blocks; the first is the text.
                return json.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString().trim();
            })
            .exceptionally(e -> "[Claude error]");
    }
}
