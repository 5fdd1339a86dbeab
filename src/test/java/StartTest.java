/*
 * Checks that launch shows two splash images in turn, each for about four seconds, and then a main
 * menu whose menu is not yet active, and that key presses skip through the splashes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the splash images, then the main menu's hint. */
public class StartTest
{
    @Test
    public void eachSplashImageShowsAboutFourSecondsThenTheMenuHint()
    {
        SplashScreen splash = Phone.launch();
        long start = System.currentTimeMillis();
        Phone.sleep(2500);
        assertSame(splash, Phone.current());
        assertEquals(0, Phone.field(splash, "imageIndex"));
        // At 5500 ms after launch the first image's four seconds are over, so index 1 should show.
        Phone.sleep(3000);
        assertEquals(1, Phone.field(splash, "imageIndex"));

        MainMenuScreen menu = Phone.waitFor(MainMenuScreen.class);
        long shown = System.currentTimeMillis() - start;
        // Two images at about 4000 ms each give roughly 8000 ms; the 7500 to 11000 window allows
        // for timer slack.
        assertTrue("splashes took " + shown + " ms", shown >= 7500 && shown < 11000);
        assertEquals(false, Phone.field(menu, "menuActive"));
    }

    @Test
    public void aKeySkipsToTheNextSplashAndThenToTheMenu()
    {
        SplashScreen splash = Phone.launch();
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(1, Phone.field(splash, "imageIndex"));
        // The second press skips past the last splash straight to the menu.
        Phone.press(Canvas.KEY_NUM3);
        assertTrue(Phone.current() instanceof MainMenuScreen);
    }
}
