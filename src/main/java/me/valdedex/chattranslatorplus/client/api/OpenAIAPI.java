/*
 * Sends a chat-completions request made of a system message (the shared prompt) and a user message
 * (the chat text), then returns the content of the first choice. translate reads the endpoint, key
 * and model through the package-private hooks, so DeepSeekAPI can send the same flow elsewhere by
 * overriding them. The Claude and Gemini backends also call the static prompt helper, so a change
 * to it alters the instructions of every AI backend.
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

import me.valdedex.chattranslatorplus.client.LanguageList;
import me.valdedex.chattranslatorplus.client.TranslationManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * OpenAI chat completions (ChatGPT). DeepSeekAPI reuses it, as DeepSeek speaks the same protocol.
 */
@Environment(EnvType.CLIENT)
public class OpenAIAPI implements TranslationAPI {
    /**
     * All calls share this one client, including DeepSeekAPI instances, since the field is static;
     * 5 seconds covers only connecting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    @Override public String getId() { return "openai"; }
    @Override public String getDisplayName() { return "ChatGPT"; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public int getColor() { return 0xFF10A37F; }
    @Override public char getIconChar() { return 'O'; }

    /** Endpoint, key and model (blank setting: the default one); DeepSeekAPI overrides these. */
    String url() { return "https://api.openai.com/v1/chat/completions"; }
    /**
     * Read on each call, so a changed setting takes effect on the next translation.
     */
    String key() { return TranslatorConfig.get().openaiApiKey; }
    String model() {
        String model = TranslatorConfig.get().openaiModel;
        // A blank model setting falls back to "gpt-4o-mini".
        return model.isBlank() ? "gpt-4o-mini" : model;
    }

    /**
     * The system prompt of every AI backend: the template with {lang} replaced by the target
     * language's English name, followed by the instruction of the current tone, if any.
     */
    static String prompt(String template, String targetLang) {
        // Example: the template "Translate into {lang}." with target "fr" becomes "Translate into
        // " plus LanguageList's name for "fr" plus "." Every occurrence of {lang} is replaced.
        String prompt = template.replace("{lang}", LanguageList.langName(targetLang));
        String tone = TranslationManager.getCurrentTone();
        // A blank tone leaves the prompt unchanged; otherwise a single space joins the prompt to
        // that tone's instruction.
        return tone.isBlank() ? prompt : prompt + " " + TranslationManager.getToneInstruction(tone);
    }

    @Override
    public CompletableFuture<String> translate(String text, String sourceLang, String targetLang) {
        // The display name is taken from the running class, so the no-key and error texts name the
        // subclass, for example "[DeepSeek error]".
        String name = getDisplayName();
        String key = key();
        if (key.isBlank()) return CompletableFuture.completedFuture("[" + name + ": no API key]");

        JsonArray messages = new JsonArray();
        // The system prompt always comes from the shared aiPrompt setting, which has no
        // per-backend override here.
        messages.add(message("system", prompt(TranslatorConfig.get().aiPrompt, targetLang)));
        messages.add(message("user", text));
        JsonObject body = new JsonObject();
        body.addProperty("model", model());
        body.add("messages", messages);

        // Bearer authentication with the hooked key; the 20-second timeout bounds the whole
        // exchange.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url()))
            .header("Authorization", "Bearer " + key)
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(20))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                // A non-2xx status, malformed JSON or a missing choices, message or content field
                // throws and ends as the error text.
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                return json.getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString().trim();
            })
            .exceptionally(e -> "[" + name + " error]");
    }

    /**
     * Builds one {role, content} object for the messages array.
     */
    private static JsonObject message(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        return m;
    }
}
