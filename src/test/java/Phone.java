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
            hold(key, true);
            hold(key, false);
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
        // the mission screen takes FIRE once it has shown for a moment
        waitFor(() -> engine.stage == 1 && (Integer) field(engine, "transitionTimer") <= 40);
        press(FIRE);
        waitFor(() -> !(Boolean) field(engine, "transitioning"));
        return engine;
    }

    /** Puts a recording sound handler in the place of the one that Guardian chose. */
    Recorder listen() {
        Recorder recorder = new Recorder();
        set(guardian, "sound", recorder);
        set(guardian.menuScreen, "sounds", recorder);
        return recorder;
    }

    /** Runs a change to the game's state while its loop is paused, then lets the loop go on. */
    static void whilePaused(GameEngine engine, Runnable change) {
        engine.pause();
        sleep(120);
        change.run();
        engine.resume();
    }

    void quit() {
        if (MIDletBridge.getCurrentMIDlet() == guardian) {
            guardian.quit();
        }
    }

    private static Field declared(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** A sound handler that writes down what it was asked to do. */
    static class Recorder extends NoOpHandler {
        final java.util.List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

        boolean isAvailable() {
            return true;
        }

        void onTick() {
            calls.add("tick");
        }

        void vibrate() {
            calls.add("vibrate");
        }

        void onHit() {
            calls.add("hit");
        }

        int count(String call) {
            synchronized (calls) {
                return java.util.Collections.frequency(calls, call);
            }
        }
    }
}
