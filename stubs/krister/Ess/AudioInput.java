// Stand-in for Ess's AudioInput: the microphone is the WAV file named by the system property
// ess.in (16-bit PCM, mono, 44.1 kHz); silence where it is unset or the file has ended.
package krister.Ess;

import java.io.File;
import javax.sound.sampled.AudioSystem;

public class AudioInput {
    public int size;
    public float[] buffer, buffer2;

    public AudioInput(int size) {
        this.size = size;
        buffer = new float[size];
        buffer2 = new float[size];
    }

    public void start() {
        String in = System.getProperty("ess.in");
        byte[] wav;
        try {
            wav = in == null ? new byte[0] : AudioSystem.getAudioInputStream(new File(in)).readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        int[] read = {0};
        Ess.every(size, () -> {
            for (int i = 0; i < size; i++, read[0] += 2) {
                buffer[i] = read[0] + 1 < wav.length
                        ? (short) ((wav[read[0]] & 0xff) | wav[read[0] + 1] << 8) / 32768f : 0;
            }
            System.arraycopy(buffer, 0, buffer2, 0, size);
            Ess.call("audioInputData", this);
        });
    }
}
