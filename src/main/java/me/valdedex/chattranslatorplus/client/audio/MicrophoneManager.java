package me.valdedex.chattranslatorplus.client.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Captures microphone audio as 16-bit little-endian mono PCM at a negotiated
 * sample rate, and can transcode the captured PCM to WAV.
 *
 * <p>Sample rate is negotiated by probing the selected mixer (16 kHz first,
 * then 48 kHz, then 44.1 kHz, then 22.05 kHz, then 8 kHz).
 * {@link #toWav(byte[])} must only be called after {@link #stopRecording()}
 * so it uses the rate this recording actually used, which is why it does not
 * take the format as an argument.
 *
 * Recording state is guarded by the class's monitor via the
 * {@code synchronized} start/stop methods, and {@link #listMixers()} never
 * touches that state.
 */
@Environment(EnvType.CLIENT)
public class MicrophoneManager {

    /**
     * Order is the probe order: the first rate a line opens with wins, and defaultFormat() falls
     * back to the first entry.
     */
    private static final float[] SAMPLE_RATES = {16000f, 48000f, 44100f, 22050f, 8000f};

    /**
     * Fields are volatile because the capture thread reads currentLine and buffer while start/stop
     * run on the caller's thread.
     */
    private static volatile TargetDataLine currentLine;
    private static volatile AudioFormat currentFormat;
    private static volatile ByteArrayOutputStream buffer;
    private static volatile Thread captureThread;

    /**
     * Fallback format for toWav when no recording has ever opened; 16-bit mono gives a frame size
     * of 2 bytes.
     */
    private static AudioFormat defaultFormat() {
        return SAMPLE_RATES.length > 0
            ? new AudioFormat(SAMPLE_RATES[0], 16, 1, true, false)
            : null;
    }

    /**
     * Lists mixers that look like microphones: those that support at least one
     * of the {@link #SAMPLE_RATES} in 16-bit signed mono little-endian and
     * expose a {@link TargetDataLine}. Never opens or starts a line and never
     * throws on an individual mixer; such mixers are simply skipped.
     */
    public static List<String> listMixers() {
        List<String> names = new ArrayList<>();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            try {
                Mixer mixer = AudioSystem.getMixer(mi);
                for (float rate : SAMPLE_RATES) {
                    AudioFormat f = new AudioFormat(rate, 16, 1, true, false);
                    DataLine.Info info = new DataLine.Info(TargetDataLine.class, f);
                    // One supported rate is enough to list the mixer, so break avoids adding the
                    // same name once per rate.
                    if (mixer.isLineSupported(info)) {
                        names.add(mi.getName());
                        break;
                    }
                }
            } catch (Exception ignored) {
                // Skip mixers that can't be probed.
            }
        }
        return names;
    }

    /**
     * Opens and starts capturing from the mixer named {@code mixerName}, or the
     * default microphone line when {@code mixerName} is null/blank. Stops any
     * previous recording first. Throws {@link LineUnavailableException} when no
     * line or mixer format is available.
     */
    public static synchronized void startRecording(String mixerName) throws LineUnavailableException {
        // Stopping first clears currentLine, which ends the old capture thread's loop before a new
        // line replaces it.
        stopRecordingInternal();

        Mixer.Info target = null;
        if (mixerName != null && !mixerName.isBlank()) {
            for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                // Exact, case-sensitive name match; an unknown name leaves target null and falls
                // back to the default line.
                if (mi.getName().equals(mixerName)) {
                    target = mi;
                    break;
                }
            }
        }

        TargetDataLine line = null;
        AudioFormat format = null;
        LineUnavailableException lastError = null;
        for (float rate : SAMPLE_RATES) {
            AudioFormat f = new AudioFormat(rate, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, f);
            try {
                if (target != null) {
                    line = (TargetDataLine) AudioSystem.getMixer(target).getLine(info);
                } else {
                    line = (TargetDataLine) AudioSystem.getLine(info);
                }
                line.open(f);
                format = f;
                break;
            } catch (LineUnavailableException | IllegalArgumentException e) {
                lastError = (e instanceof LineUnavailableException)
                    ? (LineUnavailableException) e
                    : new LineUnavailableException(e.getMessage());
                // Cleared so a failed rate never leaves a half-acquired line to be mistaken for
                // success below.
                line = null;
            }
        }
        if (line == null) {
            throw lastError != null ? lastError : new LineUnavailableException("no compatible microphone format");
        }
        line.start();

        currentLine = line;
        currentFormat = format;
        // Replaced on every start, so bytes from an earlier recording are dropped unless
        // stopRecording already copied them.
        buffer = new ByteArrayOutputStream();

        final TargetDataLine localLine = line;
        Thread t = new Thread(() -> {
            byte[] b = new byte[2048];
            // Captured once so this thread keeps writing to its own buffer even after a later
            // start swaps the field.
            ByteArrayOutputStream localBuffer = buffer;
            // Identity check: the loop exits as soon as stop or a new start changes currentLine to
            // something else.
            while (currentLine == localLine) {
                try {
                    int n = localLine.read(b, 0, b.length);
                    if (n > 0) {
                        localBuffer.write(b, 0, n);
                    }
                } catch (Exception ex) {
                    // A read on a closed line ends capture instead of spinning.
                    break;
                }
            }
        }, "chattranslatorplus-mic-capture");
        // Daemon so a recording left running never keeps the JVM alive on exit.
        t.setDaemon(true);
        captureThread = t;
        t.start();
    }

    /**
     * Stops the current recording (if any) and returns the captured raw PCM
     * bytes. Returns an empty array when nothing was started.
     */
    public static synchronized byte[] stopRecording() {
        stopRecordingInternal();
        // The buffer is not cleared, so calling stop twice returns the same bytes again.
        return buffer != null ? buffer.toByteArray() : new byte[0];
    }

    private static void stopRecordingInternal() {
        TargetDataLine line = currentLine;
        currentLine = null;
        if (line != null) {
            line.stop();
            line.close();
        }
        Thread t = captureThread;
        captureThread = null;
        if (t != null) {
            try {
                // Bounded wait: if the thread is still blocked in read after 200 ms, stop returns
                // anyway.
                t.join(200);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so callers higher up can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Wraps raw 16-bit little-endian mono PCM captured by this class as a WAV
     * container, using the sample rate the current/most recent recording
     * opened with. Call only after {@link #stopRecording()}.
     */
    public static byte[] toWav(byte[] pcm) {
        // currentFormat survives stop, so this is the rate the last recording really used.
        AudioFormat format = currentFormat != null ? currentFormat : defaultFormat();
        try (ByteArrayInputStream bais = new ByteArrayInputStream(pcm);
             AudioInputStream ais = new AudioInputStream(bais, format, pcm.length / format.getFrameSize());
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, out);
            return out.toByteArray();
        } catch (IOException e) {
            // Writing to in-memory streams should not fail, so the checked exception is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
