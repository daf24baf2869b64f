/*
 * Exercises push-to-talk end to end. The microphone plays a generated WAV file named by a system
 * property. Holding the bound key records, releasing it sends the audio to a speech engine, and
 * the transcript lands in the open chat field. The class also calls each registered engine
 * directly, and the fallback chain, checking per-engine success and failure counts. Before each
 * test, setUp re-saves default settings, rewrites the microphone file, binds the key to V and
 * clears recorded requests.
 */
package me.valdedex.chattranslatorplus;

import static me.valdedex.chattranslatorplus.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import me.valdedex.chattranslatorplus.client.ApiStats;
import me.valdedex.chattranslatorplus.client.ChatTranslatorPlusClient;
import me.valdedex.chattranslatorplus.client.PushToTalkManager;
import me.valdedex.chattranslatorplus.client.api.stt.SttApiManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.minecraft.class_342;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.services.ServiceStandIn;

class PushToTalkTest {
    /**
     * 16 kHz, 16-bit, mono, signed, little-endian, which is 32000 bytes per second.
     */
    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

    /** Two 300 ms tones with 400 ms of silence between them and after: two spoken "words". */
    private static byte[] twoWords() {
        // 1.4 s of samples is 16000 × 2 × 14 / 10 = 44800 bytes. The bytes stay zero (silence)
        // wherever no tone is written.
        byte[] pcm = new byte[16000 * 2 * 14 / 10];
        // Start times are in ms. The tones span 0–300 and 700–1000; 300–700 and 1000–1400 stay
        // silent.
        for (int start : new int[] {0, 700}) {
            // At 16 samples per ms, start 700 covers sample indices 11200 to 15999.
            for (int i = start * 16; i < (start + 300) * 16; i++) {
                // A 440 Hz sine at amplitude 8000, well inside the short range.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
                // Low byte first, as the little-endian format requires.
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    private static byte[] wav(byte[] pcm) throws Exception {
        var out = new java.io.ByteArrayOutputStream();
        // The frame count is bytes / 2, since each mono 16-bit frame takes two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), FORMAT, pcm.length / 2),
            AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    @BeforeEach
    void setUp() throws Exception {
        boot();
        config();
        client.method_1507(null);
        Path file = Files.createTempFile("mic", ".wav");
        Files.write(file, wav(twoWords()));
        // Points the microphone at this test's file. The error test overrides the property with a
        // path that does not exist.
        System.setProperty("standin.mic.wav", file.toString());
        ChatTranslatorPlusClient.pushToTalkKey.setBoundKey(GLFW.GLFW_KEY_V);
        ServiceStandIn.clearRequests();
    }

    @Test
    void holdingTheKeyRecordsAndTheTranscriptLandsInTheChatField() throws Exception {
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_PRESS);
        client.tick();
        assertEquals(PushToTalkManager.State.RECORDING, PushToTalkManager.getState());
        // The HUD icon's red recording strip, top right (GUI pixels doubled in the frame).
        assertEquals(0xFF5555, client.render().getRGB(2 * (client.scaledWidth() - 20), 2 * 7 + 1) & 0xFFFFFF);
        key(GLFW.GLFW_KEY_T);
        class_342 field = (class_342) client.field_1755.method_25396().get(0);
        // Typing while recording must not reach the field, which stays empty.
        type("x");
        assertEquals("", field.method_1882());
        // Holds the key for 1.5 s, long enough for the clip to be sent, unlike the 100 ms press
        // below.
        Thread.sleep(1500);
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_RELEASE);
        await(() -> PushToTalkManager.getState() == PushToTalkManager.State.IDLE);
        assertInstanceOf(class_408.class, client.field_1755);
        client.render();
        assertEquals("two words", field.method_1882());
        // With the default sttProvider google_free, the first recorded request goes to this host.
        assertEquals("www.google.com", ServiceStandIn.requests().get(0).host());
    }

    @Test
    void aShortPressSendsNothing() throws Exception {
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_PRESS);
        client.tick();
        // A 100 ms press returns straight to IDLE. Even after a further 300 ms, no request has
        // been made.
        Thread.sleep(100);
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_RELEASE);
        client.tick();
        assertEquals(PushToTalkManager.State.IDLE, PushToTalkManager.getState());
        Thread.sleep(300);
        assertTrue(ServiceStandIn.requests().isEmpty());
    }

    @Test
    void aMicrophoneErrorIsShownAndRecordingDoesNotStart() throws Exception {
        // A path with no file makes the microphone fail to open. The error shows in the overlay,
        // and the state stays IDLE.
        System.setProperty("standin.mic.wav", new File("missing.wav").getAbsolutePath());
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_PRESS);
        client.tick();
        client.onKey(GLFW.GLFW_KEY_V, GLFW.GLFW_RELEASE);
        client.tick();
        assertEquals(PushToTalkManager.State.IDLE, PushToTalkManager.getState());
        assertTrue(client.field_1705.overlayMessage().getString().contains("[Mic: "));
    }

    @Test
    void everyEngineTranscribes() throws Exception {
        TranslatorConfig cfg = TranslatorConfig.get();
        // Gives every engine that needs a key one, so every registered engine sends a real
        // request.
        cfg.witaiApiKey = "standin-witai-token";
        cfg.geminiApiKey = "standin-gemini-key";
        cfg.openaiApiKey = "standin-openai-key";
        cfg.deepgramApiKey = "standin-deepgram-key";
        byte[] wav = wav(twoWords());
        for (String id : SttApiManager.getAll().keySet()) {
            // The same two-tone clip goes to each engine id, and the id serves as the failure
            // message.
            assertEquals("two words", SttApiManager.get(id).transcribe(wav, "en").get(), id);
        }
        // One second of silence (32000 zero bytes, as a WAV) must give an empty transcript, not an
        // error text.
        assertEquals("", SttApiManager.get("deepgram").transcribe(wav(new byte[32000]), "auto").get());
    }

    @Test
    void aFailingEngineFallsBackToTheFreeOnesWithStats() throws Exception {
        // Deepgram gets a revoked key, Wit.ai a blank token, and the Google host fails. The chain
        // ends in a bracketed message with one failure counted for each of the three engines.
        TranslatorConfig.get().deepgramApiKey = "revoked";
        TranslatorConfig.get().witaiApiKey = "";
        ServiceStandIn.failHost("www.google.com");
        ApiStats.reset();
        String result = SttApiManager.transcribeWithFallback(wav(twoWords()), "auto", "deepgram", 0).get();
        ServiceStandIn.reset();
        assertTrue(result.startsWith("["), result);
        Map<String, ApiStats.Counter> stats = ApiStats.sttStats();
        assertEquals(1, stats.get("deepgram").failure);
        assertEquals(1, stats.get("google_free").failure);
        assertEquals(1, stats.get("witai").failure);

        TranslatorConfig.get().witaiApiKey = "standin-witai-token";
        // With the Wit.ai token back and Google reachable again, the chain returns a real
        // transcript and counts a google_free success.
        assertEquals("two words", SttApiManager.transcribeWithFallback(wav(twoWords()), "auto", "deepgram", 0).get());
        assertEquals(1, ApiStats.sttStats().get("google_free").success);
    }
}
