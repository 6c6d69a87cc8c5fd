// Stand-in for the Nokia UI API's Sound, which no registry serves: it plays nothing, but keeps the
// state that a phone's sound would have (0 playing, 1 stopped).
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
        state = 1;
    }

    public void setGain(int gain) {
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
