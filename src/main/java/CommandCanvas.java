/*
 * Adapts a standard LCDUI canvas to the game engine. Key presses and releases, painting and being
 * hidden are all forwarded to the engine, and any command reports the score.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class CommandCanvas extends Canvas implements CommandListener, Listener {
    private GameEngine engine;

    CommandCanvas(String backLabel) {
        engine = null;
        // A Back command with priority 1. Any command on this canvas reports the score.
        addCommand(new Command(backLabel, Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Must be called before the canvas is shown or gets input, because every callback below
     * dereferences engine without a null check.
     */
    public void setEngine(GameEngine gameEngine) {
        engine = gameEngine;
    }

    public void hideNotify() {
        engine.pause();
    }

    public void keyPressed(int keyCode) {
        engine.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        engine.keyReleased(keyCode);
    }

    public void paint(Graphics g) {
        engine.paint(g);
    }

    public void commandAction(Command cmd, Displayable screen) {
        engine.reportScore();
    }
}
