// Stand-in for Ess's AudioStream: what it would play goes to the speakers stand-in in Ess, which
// Ess.stop() writes to a WAV file.
package krister.Ess;

public class AudioStream {
    public int size, bufferStartTime, duration;
    public float[] buffer, buffer2;

    public AudioStream(int size) {
        this.size = size;
        buffer = new float[size];
        buffer2 = new float[size];
        duration = size * 1000 / Ess.RATE;
    }

    public void start() {
        byte[] pcm = new byte[2 * size];
        Ess.every(size, () -> {
            Ess.call("audioStreamWrite", this);
            System.arraycopy(buffer, 0, buffer2, 0, size);
            bufferStartTime = Ess.sketch.millis();
            for (int i = 0; i < size; i++) {
                int s = (int) (Math.max(-1, Math.min(1, buffer[i])) * 32767);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            Ess.speakers.write(pcm, 0, pcm.length);
        });
    }
}
