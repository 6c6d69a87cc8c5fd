import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void newGameAfterLeavingThePlaneSelectionShowsANewPlaneSelection() {
        phone.press(Phone.FIRE);
        GameEngine first = phone.engine();
        phone.press(Phone.SOFT_LEFT);
        assertSame(phone.menu(), phone.current());
        assertEquals(0, phone.menu().screen);

        phone.press(Phone.RIGHT, Phone.FIRE);
        GameEngine second = phone.engine();
        assertNotSame(first, second);
        assertSame(second.getCanvas(), phone.current());
        assertFalse(second.started);
    }
}
