/*
 * Plays the game's short tunes through the Nokia Sound API and runs the vibration motor, as a
 * subclass of NoOpHandler with one method per game event. The constructor builds each Sound once
 * from the fixed byte tables below, and the event methods only pick a sound and a priority for
 * playSound. playSound starts a sound only while the handler is active, and a lower or equal
 * priority never cuts off a sound that is still current. onPause clears the active flag so that
 * later requests are dropped, and onStart sets it again, stops the current sound and stops
 * vibration.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class NokiaSoundManager extends NoOpHandler {
    /**
     * Written by setActive from onStart and onPause and read by playSound, so it is volatile;
     * while it is false every play request is dropped.
     */
    private volatile boolean active;
    /**
     * The last sound that playSound started; null until the first request, and onStart stops it
     * without clearing it.
     */
    private Sound currentSound;
    private Sound startSound;
    private Sound hitSound;
    private Sound enemyDestroyedSound;
    private Sound buttonSound;
    private Sound stageClearedSound;
    private Sound gameOverSound;
    private Sound explosionSound;
    /**
     * Priority of currentSound, compared with each new request while that sound's state is 0.
     */
    private volatile int currentPriority;
    /**
     * Each table is handed unchanged to a Sound with format argument 1.
     */
    private static final byte[] explosionData = {2, 74, 58, 64, 4, 0, -17, 28, 70, 4, 32, 82, 4, 32, 70, 4, -32, 82, 4, 32, 70, 4, -32, 82, 4, 32, 70, 4, -32, 82, 8, 57, 4, -111, -87, 56, 20, -119, 24, 19, -127, 8, 32, -28, 18, 70, 4, 0};
    private static final byte[] startData = {2, 74, 58, -128, 64, 0, -110, -88, 35, 66, 52, 0};
    private static final byte[] hitData = {2, 74, 58, -128, 64, 1, 82, 72, 45, 2, 113, 73, 24, 32, -44, 18, 114, 0, 0};
    private static final byte[] enemyDestroyedData = {2, 74, 58, -128, 64, 0, -46, -56, 49, 3, -112, 35, 18, -80, 0};
    private static final byte[] gameOverData = {2, 74, 58, -128, 64, 4, 17, -24, 44, -45, 16, 44, -62, 108, 44, -61, 12, 52, -62, -52, 42, -46, -48, 42, -62, 108, 34, -46, 112, 42, -62, 12, 44, -45, 16, 44, -62, 108, 44, -61, 12, 52, -62, -52, 42, -61, 76, 48, -61, -116, 52, -125, 76, 0};
    private static final byte[] buttonData = {2, 74, 58, -128, 64, 0, 114, -59, -104, 69, -128, 0};
    private static final byte[] stageClearedData = {2, 74, 58, -128, 64, 1, -46, -124, 96, 78, 5, 96, 70, 4, -32, 86, 4, 96, 78, 5, 96, 90, 6, 32, 106, 7, 32, 0};

    /**
     * Called once, from the constructor, so every sound field is set before any event method can
     * use it.
     */
    private void loadSounds() {
        explosionSound = new Sound(explosionData, 1);
        explosionSound.init(explosionData, 1);
        // The explosion plays at gain 255, and every other sound is set to 128.
        explosionSound.setGain(255);
        startSound = new Sound(startData, 1);
        startSound.setGain(128);
        hitSound = new Sound(hitData, 1);
        hitSound.init(hitData, 1);
        hitSound.setGain(128);
        buttonSound = new Sound(buttonData, 1);
        buttonSound.init(buttonData, 1);
        buttonSound.setGain(128);
        enemyDestroyedSound = new Sound(enemyDestroyedData, 1);
        enemyDestroyedSound.init(enemyDestroyedData, 1);
        enemyDestroyedSound.setGain(128);
        stageClearedSound = new Sound(stageClearedData, 1);
        stageClearedSound.init(stageClearedData, 1);
        stageClearedSound.setGain(128);
        gameOverSound = new Sound(gameOverData, 1);
        gameOverSound.init(gameOverData, 1);
        gameOverSound.setGain(128);
    }

    /**
     * active starts true, so sounds can play before onStart is first called.
     */
    NokiaSoundManager() {
        active = true;
        currentSound = null;
        startSound = null;
        hitSound = null;
        enemyDestroyedSound = null;
        buttonSound = null;
        stageClearedSound = null;
        gameOverSound = null;
        explosionSound = null;
        currentPriority = 0;
        loadSounds();
    }

    /**
     * Always true, so in playSound only the active flag decides whether a request is played.
     */
    boolean isAvailable() {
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

    /**
     * Only clears the flag; a sound that is already playing is not stopped here.
     */
    void onPause() {
        setActive(false);
    }

    // A playing sound is only interrupted by one of higher priority.
    private void playSound(Sound sound, int priority, int loops) {
        // Example: hit (4) is current with state 0 and a tick (2) arrives, so the tick is dropped;
        // a game over (5) arriving then stops hit and plays in its place.
        if (active && isAvailable()) {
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

    void onNextStage() {
        // Priority 10 is the highest used here, so this sound interrupts any other.
        playSound(explosionSound, 10, 1);
    }

    /**
     * Plays the same sound as onTick but at priority 3, so it can cut off a tick while a tick
     * cannot cut it off.
     */
    void onStop() {
        playSound(buttonSound, 3, 1);
    }

    void onEnemyDestroyed(int loops) {
        // The caller's value is passed straight to play, unlike the fixed 1 used elsewhere.
        playSound(enemyDestroyedSound, 2, loops);
    }

    void onTick() {
        playSound(buttonSound, 2, 1);
    }

    void onHit() {
        playSound(hitSound, 4, 1);
    }

    /**
     * The argument is not used.
     */
    void onGameOver(boolean state) {
        playSound(gameOverSound, 5, 1);
    }

    /**
     * Same priority as game over, and playSound needs a strictly higher priority, so neither of
     * the two cuts off the other.
     */
    void onStageCleared() {
        playSound(stageClearedSound, 5, 1);
    }

    /**
     * Not checked against active, so a vibration is started even while the handler is paused.
     */
    void vibrate() {
        try {
            // Vibrates for 300 ms. Errors are ignored so devices without vibration still run.
            DeviceControl.startVibra(100, 300L);
        } catch (Exception ex) {
        }
    }
}
