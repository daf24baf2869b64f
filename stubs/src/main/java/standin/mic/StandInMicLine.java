// Stand-in for a microphone's capture line (javax.sound.sampled.TargetDataLine): streams a WAV file at real-time pace, then silence.
package standin.mic;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * open() reads the file named by the system property standin.mic.wav, converted to the opened
 * format; after start() the line yields as many bytes as the clock says were "spoken".
 */
public class StandInMicLine implements TargetDataLine {
    private final DataLine.Info info;
    private volatile AudioFormat format;
    private volatile byte[] audio;
    private volatile boolean open, running;
    /** Bytes handed out so far, and the clock origin of the current start. */
    private volatile long served, startServed, startNanos;

    StandInMicLine(DataLine.Info info) {
        this.info = info;
        this.format = info.getFormats()[0];
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        if (open) return;
        if (!info.isFormatSupported(format)) throw new IllegalArgumentException("unsupported format: " + format);
        String path = System.getProperty("standin.mic.wav");
        if (path == null || path.isBlank()) {
            throw new LineUnavailableException("Stand-in Microphone: no recording set (system property standin.mic.wav)");
        }
        try (AudioInputStream file = AudioSystem.getAudioInputStream(new File(path));
             AudioInputStream in = AudioSystem.getAudioInputStream(format, file)) {
            byte[] bytes = in.readAllBytes();
            audio = Arrays.copyOf(bytes, bytes.length - bytes.length % format.getFrameSize());
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new LineUnavailableException("Stand-in Microphone: cannot read " + path + " (" + e.getMessage() + ")");
        }
        this.format = format;
        served = 0;
        open = true;
    }

    /**
     * The requested buffer size is ignored in this stub, and getBufferSize always reports one
     * second of audio; a real line sizes its buffer from the request.
     */
    @Override public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }
    @Override public void open() throws LineUnavailableException { open(format); }

    @Override
    public void start() {
        if (!open || running) return;
        startServed = served;
        startNanos = System.nanoTime();
        running = true;
    }

    @Override public void stop() { running = false; }
    @Override public void close() { running = false; open = false; }
    @Override public boolean isOpen() { return open; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running; }

    /** Bytes the clock has produced since the stream began (whole frames). */
    private long due() {
        long frames = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
        return startServed + frames * format.getFrameSize();
    }

    /** Blocks until len bytes have been "spoken", or returns early with fewer when stopped or closed. */
    @Override
    public int read(byte[] b, int off, int len) {
        int frame = format.getFrameSize();
        // A length that is not whole frames is rounded down here, whereas the TargetDataLine
        // contract throws IllegalArgumentException for it.
        len -= len % frame;
        int got = 0;
        while (got < len && running) {
            int n = (int) Math.min(len - got, due() - served);
            if (n <= 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            // The file's bytes first, then silence.
            int pos = (int) Math.min(served, audio.length);
            int fromFile = Math.min(n, audio.length - pos);
            System.arraycopy(audio, pos, b, off + got, fromFile);
            Arrays.fill(b, off + got + fromFile, off + got + n, (byte) 0);
            got += n;
            served += n;
        }
        return got;
    }

    @Override public int available() { return running ? (int) Math.min(Integer.MAX_VALUE, due() - served) : 0; }
    @Override public AudioFormat getFormat() { return format; }
    @Override public int getBufferSize() { return (int) format.getFrameRate() * format.getFrameSize(); }
    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public long getLongFramePosition() { return served / format.getFrameSize(); }
    @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public void drain() {}
    @Override public void flush() {}
    @Override public Line.Info getLineInfo() { return info; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    /**
     * Listeners are dropped in this stub, so no OPEN, START, STOP or CLOSE events reach them,
     * unlike the JDK's lines.
     */
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}
}
