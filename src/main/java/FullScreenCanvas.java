/*
 * Forwards input, painting and hide events from a Nokia full-screen canvas to the game engine, and
 * turns either soft key into a score report instead of game input.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class FullScreenCanvas extends FullCanvas implements Listener {
    private GameEngine engine;

    FullScreenCanvas() {
        engine = null;
    }

    public void setEngine(GameEngine gameEngine) {
        engine = gameEngine;
    }

    public void hideNotify() {
        engine.pause();
    }

    public void keyPressed(int keyCode) {
        // -6 and -7 are the soft keys
        if (keyCode == -6 || keyCode == -7) {
            engine.reportScore();
        } else {
            engine.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        // Soft-key releases are dropped as well, so the engine sees neither half of a soft-key
        // press.
        if (keyCode != -6 && keyCode != -7) {
            engine.keyReleased(keyCode);
        }
    }

    public void paint(Graphics g) {
        engine.paint(g);
    }
}
