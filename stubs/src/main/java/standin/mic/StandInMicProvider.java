// Stand-in for a microphone (javax.sound.sampled mixer provider): one mixer, "Stand-in Microphone", whose capture line plays a WAV file.
package standin.mic;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** Registered in META-INF/services, so AudioSystem lists the mixer and finds its default capture line. */
public class StandInMicProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in Microphone", "standin",
        "Plays the WAV file named by -Dstandin.mic.wav as microphone input", "1.0") {};
    /** 16-bit signed mono little-endian at the rates MicrophoneManager probes. */
    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, new AudioFormat[] {
        pcm(16000), pcm(48000), pcm(44100), pcm(22050), pcm(8000)
    }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final Mixer MIXER = new StandInMixer();

    private static AudioFormat pcm(float rate) {
        return new AudioFormat(rate, 16, 1, true, false);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /** null asks for the provider's default mixer, which is this one. */
    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) return MIXER;
        throw new IllegalArgumentException("not a stand-in mixer: " + info);
    }

    /** The mixer: no source lines, one kind of target line; each getLine gives a fresh line. */
    private static final class StandInMixer implements Mixer {
        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE_INFO}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }
        // As the JDK's mixers do: the request matches when our line meets all its requirements.
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        @Override public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("unsupported line: " + info);
            return new StandInMicLine(LINE_INFO);
        }
        @Override public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        /**
         * Always empty here, even with lines open; a JDK mixer lists its open target lines.
         */
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization not supported");
        }
        @Override public void unsynchronize(Line[] lines) {}
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public void open() {}
        @Override public void close() {}
        /**
         * Always open, and open and close do nothing, unlike a JDK mixer, which starts closed.
         */
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are ignored, so no line events are sent.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
    }
}
