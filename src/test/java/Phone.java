import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Starts Guardian in a headless MicroEmulator, with its own record stores in memory, and presses
 * the phone's keys (MicroEmulator's key codes) as a player does.
 */
class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;

    Guardian guardian;

    Phone() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Guardian"});
        guardian = (Guardian) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    /** Starts a new Guardian in the same phone, as after the player restarted the game. */
    void restart() {
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        guardian = (Guardian) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            settle();
        }
    }

    void hold(int key, boolean down) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (down) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
        settle();
    }

    /**
     * Waits until the phone has handled every event put before this call, and the screen changes
     * that those events asked for.
     */
    void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(guardian).callSerially(done::countDown);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Displayable current() {
        return Display.getDisplay(guardian).getCurrent();
    }

    MenuCanvas menu() {
        return guardian.menuScreen;
    }

    GameEngine engine() {
        return (GameEngine) field(guardian, "engine");
    }

    /** New Game, then FIRE on the plane selection and FIRE on the mission screen. */
    GameEngine play() {
        press(FIRE);
        GameEngine engine = engine();
        press(FIRE);
        waitFor(() -> engine.stage == 1);
        press(FIRE);
        waitFor(() -> !(Boolean) field(engine, "transitioning"));
        return engine;
    }

    void quit() {
        if (MIDletBridge.getCurrentMIDlet() == guardian) {
            guardian.quit();
        }
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
