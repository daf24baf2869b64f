package me.valdedex.chattranslatorplus.client.api.stt;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Interface for all speech-to-text backends. Errors come back as bracketed text, e.g.
 * "[Deepgram error]"; a recording without speech gives "".
 */
@Environment(EnvType.CLIENT)
public interface SpeechToTextAPI {

    /** Unique ID used to select/store this engine. */
    String getId();

    /** Human-readable name shown in the UI. */
    String getDisplayName();

    /** Color for the engine tile in the UI (ARGB). */
    int getColor();

    /** Whether this engine needs a key or token. */
    boolean requiresApiKey();

    /** Estimated cost shown next to a keyed engine, e.g. "~$0.006/min"; "" for free ones. */
    String costHint();

    /**
     * Transcribes a 16-bit mono WAV recording; language is a code such as "it" or "auto".
     */
    CompletableFuture<String> transcribe(byte[] wav, String language);
}
