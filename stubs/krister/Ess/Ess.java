// Stand-in for the Ess sound library and the sound card, which these machines lack. The microphone
// is the WAV file named by the system property ess.in, the speakers the WAV file that stop() writes
// to the path in ess.out; both 16-bit PCM, mono, 44.1 kHz.
package krister.Ess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import processing.core.PApplet;

public class Ess {
    static final int RATE = 44100;
    static PApplet sketch;
    static volatile boolean running;
    static final ByteArrayOutputStream speakers = new ByteArrayOutputStream();

    public static void start(PApplet p) {
        sketch = p;
        running = true;
        // Processing 2 runs a sketch's dispose methods, not its stop(), when it ends.
        p.registerMethod("dispose", new Ess());
    }

    public void dispose() {
        stop();
    }

    public static void stop() {
        if (!running) return;
        running = false;
        String out = System.getProperty("ess.out");
        if (out == null) return;
        byte[] data = speakers.toByteArray();
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data),
                    new AudioFormat(RATE, 16, 1, true, false), data.length / 2),
                    AudioFileFormat.Type.WAVE, new File(out));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Runs tick on a daemon thread once every size samples' time, until stop().
    static void every(int size, Runnable tick) {
        long period = size * 1000000000L / RATE;
        Thread t = new Thread(() -> {
            for (long next = System.nanoTime(); running; next += period) {
                tick.run();
                LockSupport.parkNanos(next + period - System.nanoTime());
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // Calls the sketch's public method name(arg), as the sound library calls back its sketch.
    static void call(String name, Object arg) {
        try {
            sketch.getClass().getMethod(name, arg.getClass()).invoke(sketch, arg);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
