import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import krister.Ess.AudioInput;
import krister.Ess.AudioStream;
import org.junit.Test;
import processing.core.PApplet;

public class SoundDestroyer_AverageTest {

    @Test
    public void startsAndDrawsAFrame() throws InterruptedException {
        SoundDestroyer_Average sketch = new SoundDestroyer_Average();
        PApplet.runSketch(new String[] { "SoundDestroyer_Average" }, sketch);
        // Polls every 100 ms, for at most 100 tries (about 10 s), until frameCount reaches 2.
        for (int i = 0; i < 100 && sketch.frameCount < 2; i++) Thread.sleep(100);
        sketch.dispose();
        assertTrue("setup() and one draw() ran", sketch.frameCount >= 2);
    }

    @Test
    public void filterKeysStepAndStopAtTheirBounds() {
        SoundDestroyer_Average sketch = new SoundDestroyer_Average();
        assertEquals(11, press(sketch, '='));
        assertEquals(10, press(sketch, '-'));
        // '+' and '_' step by 10 and '=' and '-' by 1, but '_' at 10 leaves avgNum unchanged.
        assertEquals(20, press(sketch, '+'));
        assertEquals(10, press(sketch, '_'));
        assertEquals(10, press(sketch, '_'));
        sketch.avgNum = 1;
        assertEquals(1, press(sketch, '-'));
        sketch.avgNum = 1000;
        assertEquals(1000, press(sketch, '='));
    }

    @Test(timeout = 5000)
    public void streamGetsBlockAveragesThenTheInputAfterSpace() {
        SoundDestroyer_Average sketch = new SoundDestroyer_Average() {
            // Input that comes during avg() waits, and reaches the next write.
            public void avg() {
                Thread input = new Thread(() -> audioInputData(myInput));
                input.start();
                // Spins until the input thread is BLOCKED on a monitor or has ended; the 5000 ms
                // timeout stops the test if neither happens.
                while (input.isAlive() && input.getState() != Thread.State.BLOCKED) {}
                super.avg();
            }
        };
        float[] in = { 0.3f, 0.6f, 0f, -0.3f, -0.6f, 0f, 0.4f, 0.2f };
        sketch.myInput = new AudioInput(in.length);
        sketch.myStream = new AudioStream(in.length);
        sketch.streamBuffer = new float[in.length];
        sketch.avgNum = 3;
        System.arraycopy(in, 0, sketch.myInput.buffer, 0, in.length);
        sketch.audioInputData(sketch.myInput);
        sketch.audioStreamWrite(sketch.myStream);
        // The last block holds the 2 samples that remain.
        assertArrayEquals(new float[] { 0.3f, 0.3f, 0.3f, -0.3f, -0.3f, -0.3f, 0.3f, 0.3f },
                sketch.myStream.buffer, 1e-6f);
        press(sketch, ' ');
        sketch.audioStreamWrite(sketch.myStream);
        assertArrayEquals(in, sketch.myStream.buffer, 0);
    }

    /**
     * Calls keyPressed() directly, with no running sketch, and returns the resulting avgNum.
     */
    private int press(SoundDestroyer_Average sketch, char key) {
        sketch.key = key;
        sketch.keyPressed();
        return sketch.avgNum;
    }
}
