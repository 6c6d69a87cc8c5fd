// Stand-in for the Nokia UI API's Sound, which no registry serves: it plays nothing, but keeps
// the tone data, the gain and the state (0 playing, 1 stopped) that a phone's sound would have.
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private int gain = 255;
    private int state = 1;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        state = 1;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loops) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
