import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class NokiaSoundManager extends NoOpHandler {
    private volatile boolean active;
    private Sound currentSound;
    private Sound startSound;
    private Sound jumpSound;
    private Sound warnSound;
    private Sound buttonSound;
    private Sound coinSound;
    private Sound pickupSound;
    private Sound explosionSound;
    private volatile int currentPriority;
    private static final byte[] explosionData = {2, 74, 58, 64, 4, 0, -17, 28, 70, 4, 32, 82, 4, 32, 70, 4, -32, 82, 4, 32, 70, 4, -32, 82, 4, 32, 70, 4, -32, 82, 8, 57, 4, -111, -87, 56, 20, -119, 24, 19, -127, 8, 32, -28, 18, 70, 4, 0};
    private static final byte[] startData = {2, 74, 58, -128, 64, 0, -110, -88, 35, 66, 52, 0};
    private static final byte[] jumpData = {2, 74, 58, -128, 64, 1, 82, 72, 45, 2, 113, 73, 24, 32, -44, 18, 114, 0, 0};
    private static final byte[] warnData = {2, 74, 58, -128, 64, 0, -46, -56, 49, 3, -112, 35, 18, -80, 0};
    private static final byte[] pickupData = {2, 74, 58, -128, 64, 4, 17, -24, 44, -45, 16, 44, -62, 108, 44, -61, 12, 52, -62, -52, 42, -46, -48, 42, -62, 108, 34, -46, 112, 42, -62, 12, 44, -45, 16, 44, -62, 108, 44, -61, 12, 52, -62, -52, 42, -61, 76, 48, -61, -116, 52, -125, 76, 0};
    private static final byte[] buttonData = {2, 74, 58, -128, 64, 0, 114, -59, -104, 69, -128, 0};
    private static final byte[] coinData = {2, 74, 58, -128, 64, 1, -46, -124, 96, 78, 5, 96, 70, 4, -32, 86, 4, 96, 78, 5, 96, 90, 6, 32, 106, 7, 32, 0};

    private void loadSounds() {
        explosionSound = new Sound(explosionData, 1);
        explosionSound.init(explosionData, 1);
        // The explosion plays at gain 255, and every other sound is set to 128.
        explosionSound.setGain(255);
        startSound = new Sound(startData, 1);
        startSound.setGain(128);
        jumpSound = new Sound(jumpData, 1);
        jumpSound.init(jumpData, 1);
        jumpSound.setGain(128);
        buttonSound = new Sound(buttonData, 1);
        buttonSound.init(buttonData, 1);
        buttonSound.setGain(128);
        warnSound = new Sound(warnData, 1);
        warnSound.init(warnData, 1);
        warnSound.setGain(128);
        coinSound = new Sound(coinData, 1);
        coinSound.init(coinData, 1);
        coinSound.setGain(128);
        pickupSound = new Sound(pickupData, 1);
        pickupSound.init(pickupData, 1);
        pickupSound.setGain(128);
    }

    NokiaSoundManager() {
        active = true;
        currentSound = null;
        startSound = null;
        jumpSound = null;
        warnSound = null;
        buttonSound = null;
        coinSound = null;
        pickupSound = null;
        explosionSound = null;
        currentPriority = 0;
        loadSounds();
    }

    boolean isBusy() {
        return true;
    }

    private synchronized void setActive(boolean state) {
        active = state;
    }

    void onStart() {
        setActive(true);
        if (currentSound != null) {
            currentSound.stop();
        }
        DeviceControl.stopVibra();
    }

    void onPause() {
        setActive(false);
    }

    // A playing sound is only interrupted by one of higher priority.
    private void playSound(Sound sound, int priority, int loops) {
        if (active && isBusy()) {
            try {
                // When nothing is current, or the current sound's state is not 0, the new sound
                // starts without regard to priority.
                if (currentSound == null || currentSound.getState() != 0) {
                    currentSound = sound;
                    currentSound.play(loops);
                    currentPriority = priority;
                } else if (priority > currentPriority) {
                    currentSound.stop();
                    currentSound = sound;
                    currentSound.play(loops);
                    currentPriority = priority;
                }
            } catch (Exception e) {
                // Resetting the priority to 0 lets the next request replace a sound that failed to
                // start.
                currentPriority = 0;
            }
        }
    }

    void onResume() {
        // Priority 10 is the highest used here, so this sound interrupts any other.
        playSound(explosionSound, 10, 1);
    }

    void onStop() {
        playSound(buttonSound, 3, 1);
    }

    void onKey(int loops) {
        // The caller's value is passed straight to play, unlike the fixed 1 used elsewhere.
        playSound(warnSound, 2, loops);
    }

    void onTick() {
        playSound(buttonSound, 2, 1);
    }

    void onHit() {
        playSound(jumpSound, 4, 1);
    }

    void onToggle(boolean state) {
        playSound(pickupSound, 5, 1);
    }

    void onReset() {
        playSound(coinSound, 5, 1);
    }

    void onDone() {
        try {
            // Vibrates for 300 ms. Errors are ignored so devices without vibration still run.
            DeviceControl.startVibra(100, 300L);
        } catch (Exception ex) {
        }
    }
}
