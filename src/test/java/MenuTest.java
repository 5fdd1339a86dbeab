/*
 * Opens the main menu from its hint with key 1, then moves the selection with the arrows and with
 * digit keys 2 and 8. It opens the credits both with fire and with key 5, and closes the menu with
 * back. Throughout, it reads the static MenuList and the menuActive flag through Phone.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: the main menu. */
public class MenuTest
{
    @Test
    public void aKeyOpensTheMenuWhichWrapsSkipsResumeOpensAndCloses()
    {
        MainMenuScreen menu = Phone.start();
        // The list is a static field, so Phone.field is given the class rather than the screen.
        MenuList list = (MenuList) Phone.field(MainMenuScreen.class, "menu");
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(true, Phone.field(menu, "menuActive"));
        assertEquals(0, list.getSelectedIndex());

        Phone.press(Phone.DOWN);
        assertEquals("resume is skipped while no board is saved", 2, list.getSelectedIndex());
        Phone.press(Canvas.KEY_NUM2, Phone.UP);
        assertEquals("up from the first item wraps to the last", 6, list.getSelectedIndex());
        Phone.press(Canvas.KEY_NUM8);
        assertEquals("down from the last item wraps to the first", 0, list.getSelectedIndex());

        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(CreditsScreen.class);
        Phone.press(Phone.BACK);
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
        // The selection still rests on the credits item, so key 5 opens it as fire did.
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor(CreditsScreen.class);
        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);

        Phone.press(Phone.BACK);
        assertEquals(false, Phone.field(menu, "menuActive"));
        assertSame(menu, Phone.current());
    }
}
