/*
 * Checks the game's two sound backends, the MMAPI SoundManager and the NokiaSoundManager, by
 * calling their event methods and reading the state of their players or Sound objects. The
 * engine-level tests do the same through a Phone helper that hosts the game. Private fields are
 * read and written through Phone.field and Phone.set. Each test that builds a Phone ends with
 * phone.quit().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theMmapiBackendLetsOnlyAHigherPriorityCutInAndFallsSilentOnPause() {
        Phone phone = new Phone();
        assertTrue(Phone.field(phone.guardian, "sound") instanceof SoundManager);
        SoundManager sound = new SoundManager();
        sound.onEnemyDestroyed(1);
        assertEquals(Player.STARTED, sound.explodePlayer.getState());
        // onStop starts the bonus tune, and that cuts off the explosion still playing.
        sound.onStop();
        assertEquals(Player.PREFETCHED, sound.explodePlayer.getState());
        assertEquals(Player.STARTED, sound.bonusPlayer.getState());
        // A second explosion does not cut in over the bonus tune, so explodePlayer stays
        // PREFETCHED.
        sound.onEnemyDestroyed(1);
        assertEquals(Player.PREFETCHED, sound.explodePlayer.getState());
        sound.onStart();
        assertEquals(Player.PREFETCHED, sound.bonusPlayer.getState());
        // After onPause, a hit starts nothing.
        sound.onPause();
        sound.onHit();
        assertEquals(Player.PREFETCHED, sound.explodePlayer.getState());
        phone.quit();
    }

    @Test
    public void aGameWithSoundOnPlaysEffectsAndAgainOnceResumed() {
        Phone phone = new Phone();
        SoundManager sound = new SoundManager();
        GameEngine engine = new GameEngine(phone.guardian, (TextTable) Phone.field(phone.guardian, "strings"),
                sound, new CommandCanvas(""));
        engine.start();
        engine.keyPressed(Phone.FIRE);
        // pausing plays the bonus tune, and resuming ends it
        engine.pause();
        assertEquals(Player.STARTED, sound.bonusPlayer.getState());
        engine.resume();
        assertEquals(Player.PREFETCHED, sound.bonusPlayer.getState());
        engine.pause();
        assertEquals(Player.STARTED, sound.bonusPlayer.getState());
        engine.stop();
        phone.quit();
    }

    @Test
    public void aGameStartsAfterAnEffectHasPlayedToItsEnd() {
        Phone phone = new Phone();
        // MicroEmulator closes a MIDI player at the end of its tune, and stop on it then throws
        Player ended = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
            (proxy, method, args) -> {
                if (method.getName().equals("stop")) {
                    throw new IllegalStateException("sequencer not open");
                }
                // Methods returning int, such as getState, report CLOSED, and every other method
                // returns null.
                return method.getReturnType() == int.class ? Player.CLOSED : null;
            });
        // Planting the closed player as currentPlayer makes starting a game hit the throwing stop;
        // the test passes only if the game still reports started.
        Phone.set(Phone.field(phone.guardian, "sound"), "currentPlayer", ended);
        assertTrue(phone.play().started);
        phone.quit();
    }

    @Test
    public void theNokiaBackendLetsOnlyAHigherPriorityCutInAndFallsSilentOnPause() {
        NokiaSoundManager sound = new NokiaSoundManager();
        Sound hit = (Sound) Phone.field(sound, "hitSound");
        Sound gameOver = (Sound) Phone.field(sound, "gameOverSound");
        sound.onHit();
        // The Sound stub's states are 0 for playing and 1 for stopped.
        assertEquals(0, hit.getState());
        sound.onTick();
        // A tick does not displace the hit sound, which stays current.
        assertSame(hit, Phone.field(sound, "currentSound"));
        sound.onGameOver(false);
        // Game over cuts in, so the hit sound is stopped and the game-over sound plays.
        assertEquals(1, hit.getState());
        assertEquals(0, gameOver.getState());
        sound.onStart();
        assertEquals(1, gameOver.getState());
        sound.onPause();
        sound.onHit();
        assertEquals(1, hit.getState());
    }

    @Test
    public void aLostLifeVibratesOnlyWhileVibrationIsOn() {
        Phone phone = new Phone();
        Phone.Recorder sound = phone.listen();
        GameEngine engine = phone.play();
        Player2 ship = engine.player;
        // With health at 1, the bullet placed at the ship's position should cost a life when it
        // collides.
        Runnable lastHit = () -> {
            ship.health = 1;
            engine.addEnemyBullet(new Bullet(engine, ship.getX() + 5, ship.getY() + 5, 0, 500, 0, 500, 0, 0, (short) 1));
        };
        Phone.whilePaused(engine, lastHit);
        // Lives falling to 3 shows the first hit landed, and it was recorded as one vibrate and
        // one hit.
        Phone.waitFor(() -> ship.getLives() == 3);
        assertEquals(1, sound.count("vibrate"));
        assertEquals(1, sound.count("hit"));

        // The second hit is set up only after respawning has ended.
        Phone.waitFor(() -> !ship.isRespawning());
        engine.vibrationEnabled = false;
        Phone.whilePaused(engine, lastHit);
        Phone.waitFor(() -> ship.getLives() == 2);
        // With vibration off, the second lost life adds no vibrate, so the count stays at 1.
        assertEquals(1, sound.count("vibrate"));
        phone.quit();
    }
}
