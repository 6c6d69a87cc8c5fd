/*
 * Runs the application lifecycle. It builds localized text, a sound backend and the menu at
 * startup, then switches the display between the menu and a game canvas. At most one GameEngine is
 * held at a time: startGame replaces it, resumeGame re-enters it with the current settings, and
 * showState returns to the menu. Pause and destroy calls are passed to the engine once one exists.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Guardian extends MIDlet {
    private final TextTable strings;
    public final MenuCanvas menuScreen;
    private final NoOpHandler sound;
    private GameEngine engine = null;

    public Guardian() {
        strings = new TextTable(System.getProperty("microedition.locale"),
                System.getProperty("microedition.encoding"));

        sound = createSound();
        menuScreen = new MenuCanvas(this, strings, sound);
    }

    public void startApp() {
        // A null current screen means this is the first launch, so the menu is shown. Otherwise
        // the same screen is restored, and the engine resumes only if that screen was its canvas.
        Displayable screen = Display.getDisplay(this).getCurrent();
        if (screen == null) {
            Display.getDisplay(this).setCurrent(menuScreen);
        } else {
            Display.getDisplay(this).setCurrent(screen);
            if (engine != null && screen == engine.getCanvas()) {
                engine.resume();
            }
        }
    }

    public void pauseApp() {
        if (engine != null) {
            engine.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (engine != null) {
            engine.stop();
        }
    }

    void showState(boolean gameOver, int score) {
        if (gameOver) {
            // A finished game can no longer be continued. A score above the stored high score
            // opens menu screen 13 with newScore set; otherwise screen 1 opens. If reading the
            // high score throws, the menu keeps whatever screen it had.
            menuScreen.disableContinue();
            try {
                if (score > Settings.getHighScore()) {
                    menuScreen.newScore = score;
                    menuScreen.screen = 13;
                    Display.getDisplay(this).setCurrent(menuScreen);
                } else {
                    menuScreen.screen = 1;
                    Display.getDisplay(this).setCurrent(menuScreen);
                }
            } catch (Exception e) {
                Display.getDisplay(this).setCurrent(menuScreen);
            }
        } else {
            menuScreen.returnToMain();
            Display.getDisplay(this).setCurrent(menuScreen);
        }
    }

    void resumeGame() {
        // Settings may have changed in the menu, so they are copied into the engine before its
        // canvas is shown again.
        engine.autofireEnabled = GameState.getAutofire();
        engine.soundEnabled = GameState.getSoundEnabled();
        engine.vibrationEnabled = GameState.getVibrationEnabled();
        Display.getDisplay(this).setCurrent(engine.getCanvas());
    }

    void startGame() {
        // The new canvas is created first. The old engine is then released and dropped, and a
        // collection is requested so its memory can be reclaimed before the new engine is built.
        Canvas gameCanvas = createCanvas();
        if (engine != null) {
            engine.release();
        }
        engine = null;
        System.gc();
        engine = new GameEngine(this, strings, sound, gameCanvas);
        ((Listener) gameCanvas).setEngine(engine);
        engine.start();
        Display.getDisplay(this).setCurrent(gameCanvas);
        menuScreen.enableContinue();
    }

    void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    // Picks the sound backend the device supports: MMAPI, then Nokia, then silent.
    private NoOpHandler createSound() {
        try {
            Class.forName("javax.microedition.media.Player");
            // Each backend class is loaded by name only after its platform API is found, and any
            // exception falls through to the next choice.
            return (NoOpHandler) Class.forName("SoundManager").newInstance();
        } catch (Exception e) {
            try {
                Class.forName("com.nokia.mid.sound.Sound");
                Class.forName("com.nokia.mid.ui.DeviceControl");
                return (NoOpHandler) Class.forName("NokiaSoundManager").newInstance();
            } catch (Exception e2) {
                return new NoOpHandler();
            }
        }
    }

    // Uses the Nokia full-screen canvas when available, else a canvas with a back command.
    private Canvas createCanvas() {
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            return (Canvas) Class.forName("FullScreenCanvas").newInstance();
        } catch (Exception e) {
            String backText = strings.getText(TextTable.TEXT_BACK);
            return new CommandCanvas(backText);
        }
    }
}
