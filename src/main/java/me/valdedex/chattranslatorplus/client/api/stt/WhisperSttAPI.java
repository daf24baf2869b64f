/*
 * Transcribes a WAV through OpenAI's transcriptions endpoint using a hand-built
 * multipart/form-data body. The body holds a file part with the recording, a model part and,
 * unless the language is "auto", a language part. The part helper writes each section with the
 * shared BOUNDARY, and the closing boundary line must be written after the last part. The text
 * field of the JSON reply is returned trimmed, and failures give "[Whisper error]".
 */
package me.valdedex.chattranslatorplus.client.api.stt;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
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
 * OpenAI Whisper (whisper-1) through the transcriptions endpoint; uses the OpenAI key.
 */
@Environment(EnvType.CLIENT)
public class WhisperSttAPI implements SpeechToTextAPI {
    /**
     * All calls share this one client; 5 seconds covers only connecting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    /**
     * Fixed multipart separator; it must not occur inside any part's data, including the WAV
     * bytes, or the form would be split there.
     */
    private static final String BOUNDARY = "ChatTranslatorPlusBoundary7MA4YWxk";

    @Override public String getId() { return "whisper"; }
    @Override public String getDisplayName() { return "OpenAI Whisper"; }
    @Override public int getColor() { return 0xFF10A37F; }
    @Override public boolean requiresApiKey() { return true; }
    @Override public String costHint() { return "~$0.006/min"; }

    @Override
    public CompletableFuture<String> transcribe(byte[] wav, String language) {
        String key = TranslatorConfig.get().openaiApiKey;
        // Reads the same OpenAI key as the ChatGPT backend; a blank key sends no request.
        if (key.isBlank()) return CompletableFuture.completedFuture("[Whisper: no OpenAI API key]");

        ByteArrayOutputStream form = new ByteArrayOutputStream();
        // The file part's disposition text includes its own Content-Type line, since part inserts
        // the text verbatim after "form-data; ".
        part(form, "name=\"file\"; filename=\"audio.wav\"\r\nContent-Type: audio/wav", wav);
        part(form, "name=\"model\"", "whisper-1".getBytes(StandardCharsets.UTF_8));
        // Whisper takes ISO-639-1 codes, so "zh-tw" is sent as "zh"; auto leaves detection to it.
        if (!language.equals("auto")) {
            // Example: "zh-tw" splits on "-" to "zh", and "PT" becomes "pt".
            part(form, "name=\"language\"", language.split("-")[0].toLowerCase().getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary carries two trailing dashes and must come last; the form is
        // incomplete without it.
        form.writeBytes(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create("https://api.openai.com/v1/audio/transcriptions"))
            .header("Authorization", "Bearer " + key)
            .header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY)
            .timeout(Duration.ofSeconds(30))
            .POST(HttpRequest.BodyPublishers.ofByteArray(form.toByteArray()))
            .build();

        // The 30-second request timeout bounds upload and transcription together.
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                // A non-JSON reply or a missing text field throws and becomes "[Whisper error]".
                return JsonParser.parseString(response.body()).getAsJsonObject().get("text").getAsString().trim();
            })
            .exceptionally(e -> "[Whisper error]");
    }

    /** Writes one form-data part: boundary line, headers after "form-data; ", blank line, data. */
    private static void part(ByteArrayOutputStream out, String disposition, byte[] data) {
        // Each part starts with "--", the boundary and CRLF, followed by its headers and the blank
        // line that ends them.
        out.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
            .getBytes(StandardCharsets.UTF_8));
        out.writeBytes(data);
        // The CRLF after the data separates it from the next boundary line and is not part of the
        // data.
        out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
