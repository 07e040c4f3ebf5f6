import krister.Ess.Amplify;
import krister.Ess.AudioInput;
import krister.Ess.AudioStream;
import krister.Ess.Ess;

import processing.core.PApplet;

/*

SoundDestroyer
------------------------
A sound-effects applet that takes the live audio feed coming into the
computer and then "destroys" the sound by turning it into an average.
Bring up the filter amount from around 10 and work your way up from there.
*/

public class SoundDestroyer_Average extends PApplet {

AudioStream myStream;
AudioInput  myInput;
Amplify myAmplify;
volatile boolean inputReady = false;
float[] streamBuffer; // in-progress, processed audio data, bound for myStream
boolean toggle = true;
int avgNum = 10;
   

public void setup() {
    size(350,200);
    Ess.start(this);
    myInput = new AudioInput(4096);
    myStream = new AudioStream(myInput.size);
    streamBuffer = new float[myInput.size];
    myAmplify = new Amplify(4);
    myStream.start();
    myInput.start();
    textFont(loadFont("Silkscreen-8.vlw"), 8);
    textAlign(RIGHT);
    frameRate(30);
}

public void draw() {
    background(0,0,0);

    // Graph incoming sound waves
    fill(255,255,255,200);
    noStroke();
    rect(0,0, width, height/2);

    // Turns the milliseconds elapsed in the current stream buffer into a sample index.
    int offset = (int) max(0, (float) (millis()-myStream.bufferStartTime )/ myStream.duration * myStream.size);
    for (int x = 0; x < width; x++) {
        float y1,y2,y3,y4;
        y1 = y2 = 50;
        y3 = y4 = 150;
        // Index x + offset + 1 is read below. Without room for it, the flat centre line is drawn.
        if ((x + offset + 1) < myStream.buffer2.length) {
            y1 -= myInput.buffer2[  x + offset]* 50;
            y2 -= myInput.buffer2[1+x + offset]* 50;
            y3 -= myStream.buffer2[  x + offset]* 50;
            y4 -= myStream.buffer2[1+x + offset]* 50;
        }
        stroke(0);
        line(x,y1, x+1,y2);
        stroke(255);
        line(x,y3, x+1,y4);
    }

    textAlign(LEFT);
    fill(0);
    text("normal", 2, 10);
    fill(255); 
    text("average-filtered",2,height/2+10);
    textAlign(RIGHT);
    text("filter ammount: "+avgNum, width-2, height/2+10);
}

/****************************************************
 * audioStreamWrite
 * This is called when there is new audio data to be put into the stream buffer.
 *****************************************************/
public void audioStreamWrite(AudioStream s) {
    // Waits until audioInputData has filled streamBuffer.
    while(!inputReady) {}
    synchronized (this) { // new input waits for this
    // Space turns this off, and the input then reaches the output unchanged.
    if (toggle) avg();
    System.arraycopy(  streamBuffer , 0, myStream.buffer, 0, streamBuffer.length);
    // Cleared only after the copy, so the next call waits for new input.
    inputReady=false; // mark the input data as consumed
    }
}

/****************************************************
 * audioInputData
 * This is called when there is new AudioInput ready.
 *****************************************************/
public synchronized void audioInputData(AudioInput s) {
  System.arraycopy(  myInput.buffer, 0, streamBuffer , 0, myInput.size);
  inputReady=true; // let audioStreamWrite() proceed with the new data
}

public void keyPressed() {
    if (key == ' ') toggle = !toggle;
    else if (key == '=') // with shift is '+', without is '='
    {
        if (avgNum < 1000 ) avgNum += 1;
    }
    else if (key == '-') 
    {
        if (avgNum >1 ) avgNum -= 1;
    }
    else if (key == '+' ) // must be holding SHIFT
    {
        if (avgNum < 9090) avgNum += 10;
    }
    else if (key == '_' ) // must be holding SHIFT
    {
        if (avgNum > 10) avgNum -= 10;
    }
}

public void stop() { // always close Ess audio classes when you finish with them
    Ess.stop();
    super.stop();
}

public void avg() {
   // keyPressed never lowers avgNum below 1, so these divisions are never by zero.
   for (int i = 0; i < streamBuffer.length;  i += avgNum) {
       float ave = 0;
       if ((i + avgNum) < streamBuffer.length) {
           for (int j = i; j < (i + avgNum); j++) {
               // Shifting each sample by 1 and removing it after the division still gives the
               // plain mean. For example, with avgNum 2, samples 0.2 and -0.4 give (1.2 + 0.6) / 2
               // - 1 = -0.1.
               ave += streamBuffer[j] + 1f;
           }
           ave /= avgNum;
           ave -= 1f;
           for (int j = i; j < (i + avgNum); j++) {
               streamBuffer[j] = ave;
           }
      } else {
          // The last block takes the samples that remain. With 4096 samples and avgNum 10, it
          // holds 6 samples starting at 4090. If avgNum exceeds the buffer length, the whole
          // buffer is one block.
          int left = streamBuffer.length - i;
          for (int j = i; j < (i + left); j++) {
             ave += streamBuffer[j] + 1f;
          }
          ave /= left;
          ave -= 1f;
          for (int j = i; j < (i + left); j++) {
             streamBuffer[j] = ave;
          }
      }
   }
}
    static public void main(String args[]) {
        PApplet.main(new String[] { "SoundDestroyer_Average" });
    }
}
