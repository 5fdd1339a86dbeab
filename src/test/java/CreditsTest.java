/*
 * Opens the credits as the main menu's seventh item and watches the screen's private scroll
 * position until the lines rise fully past the top and restart below the screen. It then checks
 * that back returns to the same menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: the credit lines scroll up in a loop. */
public class CreditsTest
{
    @Test
    public void creditsScrollUpAndStartAgainBelowTheScreen()
    {
        MainMenuScreen menu = Phone.start();
        Phone.openMenuItem(menu, 6);
        CreditsScreen credits = Phone.waitFor(CreditsScreen.class);
        int total = (Integer) Phone.field(credits, "totalHeight");
        // For a totalHeight of 300, scrollY must drop below -290.
        Phone.until("the lines pass the top", 40000, () -> scrollY(credits) < 10 - total);
        Phone.until("the lines start again below the screen", 2000,
            () -> scrollY(credits) > credits.screenHeight - 10);

        Phone.press(Phone.BACK);
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
    }

    private static int scrollY(CreditsScreen credits)
    {
        return (Integer) Phone.field(credits, "scrollY");
    }
}
