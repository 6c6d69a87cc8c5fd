import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void theMenuShowsNewGameOverTheSplash() {
        assertSame(phone.menu(), phone.current());
        assertEquals(1, phone.menu().screen);
        phone.menu().paint(Image.createImage(176, 208).getGraphics());
    }
}
