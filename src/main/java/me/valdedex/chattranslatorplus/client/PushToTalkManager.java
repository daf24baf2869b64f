/*
 * Turns a held key into typed text through three states: a key press starts the microphone and
 * moves to RECORDING, and the release stops it and moves to TRANSCRIBING while the audio is sent
 * off as WAV. The asynchronous result is parked in pendingText for another part of the program to
 * collect once through consumePending, and errors are shown to the player instead. State returns
 * to IDLE only after the transcription callback has run, so key presses made while waiting are
 * ignored.
 */
package me.valdedex.chattranslatorplus.client;

import me.valdedex.chattranslatorplus.client.api.stt.SttApiManager;
import me.valdedex.chattranslatorplus.client.audio.MicrophoneManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class PushToTalkManager {

    /**
     * Recordings held for less than this many milliseconds are thrown away in onKeyUp, for example
     * a 200 ms tap.
     */
    private static final long MIN_RECORDING_MS = 300;

    @Environment(EnvType.CLIENT)
    public enum State {
        IDLE,
        RECORDING,
        TRANSCRIBING
    }

    /**
     * Volatile because it is read from key handlers and written again from the transcription
     * callback, which may run on another thread.
     */
    private static volatile State state = State.IDLE;
    private static volatile String pendingText = null;
    private static volatile long recordStartMs = 0;

    public static State getState() {
        return state;
    }

    /**
     * Shares the class lock with the writer in onKeyUp, so a result is read and cleared as one
     * step and can be taken only once; returns null when nothing is waiting.
     */
    public static synchronized String consumePending() {
        String t = pendingText;
        pendingText = null;
        return t;
    }

    public static void onKeyDown() {
        // Also blocks a new recording while a previous one is still being transcribed.
        if (state != State.IDLE) return;
        try {
            MicrophoneManager.startRecording(TranslatorConfig.get().sttMicrophone);
            recordStartMs = System.currentTimeMillis();
            state = State.RECORDING;
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            notifyPlayer("§c[Mic: " + msg + "]");
            state = State.IDLE;
        }
    }

    public static void onKeyUp() {
        if (state != State.RECORDING) return;
        // Switched before stopping the microphone, so a repeated key-up is rejected by the check
        // above while this one is still running.
        state = State.TRANSCRIBING;
        byte[] pcm = MicrophoneManager.stopRecording();
        long heldMs = System.currentTimeMillis() - recordStartMs;
        // Ignore empty or too short recordings.
        if (pcm.length == 0 || heldMs < MIN_RECORDING_MS) {
            state = State.IDLE;
            return;
        }

        byte[] wav = MicrophoneManager.toWav(pcm);
        TranslatorConfig cfg = TranslatorConfig.get();
        SttApiManager.transcribeWithFallback(wav, cfg.sourceLanguage, cfg.sttProvider, 0)
                .thenAccept(result -> {
                    // Results starting with "[" are treated as error messages rather than speech
                    // and are shown in red instead of being queued.
                    if (result != null && !result.isBlank() && !result.startsWith("[")) {
                        synchronized (PushToTalkManager.class) { pendingText = result; }
                    } else {
                        notifyPlayer("§c" + (result != null && !result.isBlank() ? result : "no transcription"));
                    }
                    state = State.IDLE;
                });
    }

    private static void notifyPlayer(String message) {
        class_310 client = class_310.method_1551();
        // Runs the message on the client's own thread, since this can be called from the
        // asynchronous transcription callback.
        client.execute(() -> {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§7ChatTranslatorPlus: " + message), true);
            }
        });
    }
}
