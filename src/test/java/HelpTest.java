/*
 * Opens help as the menu's fifth item and reads its private firstLine and thumbOffset through
 * Phone after each key. It checks the top and bottom limits, that a repeated key scrolls like a
 * press, and that back returns to the same menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: the help text scrolls with up and down, and its thumb follows. */
public class HelpTest
{
    @Test
    public void helpScrollsOneLineAKeyOrRepeatWithinItsTextAndGoesBack()
    {
        MainMenuScreen menu = Phone.start();
        Phone.openMenuItem(menu, 4);
        HelpScreen help = Phone.waitFor(HelpScreen.class);
        Phone.press(Phone.UP);
        assertEquals("it does not scroll above the first line", 0, Phone.field(help, "firstLine"));

        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.field(help, "firstLine"));
        int thumb = (Integer) Phone.field(help, "thumbOffset");
        assertTrue(thumb > 0);
        // keyRepeated goes straight to the device without a settle of its own, so the settle below
        // waits for it to be handled.
        Phone.display().keyRepeated(Phone.DOWN);
        Phone.settle();
        assertEquals("a held key repeats", 2, Phone.field(help, "firstLine"));
        assertTrue((Integer) Phone.field(help, "thumbOffset") > thumb);

        for (int i = 0; i < 40; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals("the last page stays full", 26, Phone.field(help, "firstLine"));
        Phone.press(Phone.UP);
        assertEquals(25, Phone.field(help, "firstLine"));

        Phone.press(Phone.BACK);
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
    }
}
