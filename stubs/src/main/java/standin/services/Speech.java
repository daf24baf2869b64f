// Stand-in for the speech services' recogniser: counts the voiced stretches of the audio ("two words").
package standin.services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Speech {
    private static final String[] NUMBERS = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};

    private Speech() {}

    /** Transcript of a 16-bit PCM WAV file. */
    static String fromWav(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Only 16-bit PCM WAV is understood here. Whisper and Deepgram also accept other formats
        // such as MP3.
        if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IllegalArgumentException("not a WAV file");
        int channels = 1, rate = 0, bits = 0;
        for (int p = 12; p + 8 <= wav.length; ) {
            int id = b.getInt(p);
            long size = Integer.toUnsignedLong(b.getInt(p + 4));
            int start = p + 8, len = (int) Math.min(size, wav.length - start);
            if (id == 0x20746d66) { // "fmt "
                channels = b.getShort(start + 2);
                rate = b.getInt(start + 4);
                bits = b.getShort(start + 14);
            } else if (id == 0x61746164) { // "data"
                if (bits != 16 || rate <= 0) throw new IllegalArgumentException("only 16-bit PCM is understood");
                return fromPcm(b.slice(start, len).order(ByteOrder.LITTLE_ENDIAN), rate, channels);
            }
            p = start + len + (len & 1);
        }
        throw new IllegalArgumentException("WAV without data");
    }

    /**
     * Transcript of 16-bit little-endian PCM (first channel): 20 ms frames are voiced above RMS 500;
     * voiced runs separated by at least 150 ms of unvoiced frames are counted as words.
     */
    static String fromPcm(ByteBuffer pcm, int rate, int channels) {
        int frame = rate / 50, stride = 2 * channels, n = pcm.remaining() / stride;
        int words = 0, gap = 1000;
        for (int f = 0; f + frame <= n; f += frame) {
            double sum = 0;
            for (int i = f; i < f + frame; i++) {
                double s = pcm.getShort(i * stride);
                sum += s * s;
            }
            if (Math.sqrt(sum / frame) > 500) {
                if (gap * 20 >= 150) words++;
                gap = 0;
            } else {
                gap = Math.min(gap + 1, 1000);
            }
        }
        if (words == 0) return "";
        return (words <= 10 ? NUMBERS[words - 1] : String.valueOf(words)) + (words == 1 ? " word" : " words");
    }
}
