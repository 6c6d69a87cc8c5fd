/*
 * Tests the start menu on its own, through key presses: the screen number each key leads to, the
 * wrap of the item ring, the splash tune's MIDI player, the Sound and Autofire settings kept
 * across a restart, the information screens and Exit. paint draws the menu into an off-screen 176
 * by 208 image, which is what starts the tune. Settings are checked again after Phone.restart,
 * which reads them back from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    private void paint() {
        phone.menu().paint(Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void theMenuShowsNewGameOverTheSplashWithItsTune() {
        assertSame(phone.menu(), phone.current());
        assertEquals(1, phone.menu().screen);
        paint();
        // Painting the splash starts the MIDI player.
        assertEquals(Player.STARTED, phone.menu().player.getState());

        // a phone that cannot make the MIDI player shows the menu without its tune
        phone.menu().player.close();
        phone.menu().player = null;
        // Must not throw once the player field is null.
        paint();
    }

    @Test
    public void leftAndRightStepThroughTheItemsAndWrap() {
        // Replaces the handlers with a recorder so that each menu tick can be counted.
        Phone.Recorder sound = phone.listen();
        phone.press(Phone.LEFT);
        assertEquals(7, phone.menu().screen);
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.menu().screen);
        for (int item = 2; item <= 7; item++) {
            phone.press(Phone.RIGHT);
            assertEquals(item, phone.menu().screen);
        }
        // One LEFT, one RIGHT and six more RIGHTs make 8 ticks, one for each move.
        assertEquals(8, sound.count("tick"));

        // once a game can be continued, Continue joins the ring
        phone.press(Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
        assertEquals(0, phone.menu().screen);
        phone.press(Phone.LEFT);
        assertEquals(7, phone.menu().screen);
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.menu().screen);
    }

    @Test
    public void soundOffIsKeptStopsTheTuneAndSilencesTheGame() {
        paint();
        // RIGHT from New Game reaches Sound, and FIRE turns it off and stops the tune, leaving the
        // player prefetched.
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertFalse(phone.menu().soundOn);
        assertEquals(Player.PREFETCHED, phone.menu().player.getState());

        phone.restart();
        assertFalse(phone.menu().soundOn);
        phone.press(Phone.FIRE);
        assertFalse(phone.engine().soundEnabled);

        // From Continue two RIGHTs reach Sound, and FIRE turns it back on and starts the tune
        // again.
        phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertTrue(phone.menu().soundOn);
        assertEquals(Player.STARTED, phone.menu().player.getState());
    }

    @Test
    public void autofireOffIsKeptAndTheShipThenFiresOnlyWithFireHeld() {
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertFalse(phone.menu().autofireOn);

        phone.restart();
        assertFalse(phone.menu().autofireOn);
        GameEngine engine = phone.play();
        DoublyLinkedList shots = (DoublyLinkedList) Phone.field(engine, "playerBullets");
        // With autofire off, no shot should appear in 400 ms while FIRE is not held.
        Phone.sleep(400);
        assertNull(shots.getFirst());
        phone.hold(Phone.FIRE, true);
        Phone.waitFor(() -> shots.getFirst() != null);
        phone.hold(Phone.FIRE, false);
    }

    @Test
    public void fireOpensEachInformationScreenAndReturnsToItsItem() {
        // Two RIGHTs reach item 3, so the loop's RIGHT lands on items 4 to 6, whose screens are 10
        // to 12.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        for (int item = 4; item <= 6; item++) {
            phone.press(Phone.RIGHT, Phone.FIRE);
            assertEquals(item + 6, phone.menu().screen);
            paint();
            phone.press(Phone.FIRE);
            assertEquals(item, phone.menu().screen);
        }
    }

    @Test
    public void exitStopsTheGameAndEndsTheMidlet() {
        GameEngine engine = phone.play();
        // From Continue, LEFT wraps to Exit.
        phone.press(Phone.SOFT_LEFT, Phone.LEFT);
        // FIRE goes to the display directly, without Phone's settle, because the midlet is ending.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.guardian);
        assertNull(Phone.field(engine, "gameThread"));
    }
}
