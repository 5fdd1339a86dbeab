/*
 * Opens the options as the menu's sixth item and checks that left and right hold the difficulty
 * between 1 and 9, starting from 4. It also checks that the second row switches sound, and that a
 * new game's timer lasts 200000 divided by the difficulty.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: difficulty 1 to 9 and sound on or off. */
public class OptionsTest
{
    @Test
    public void difficultyStaysWithinOneToNineSetsTheNextTimerAndSoundToggles()
    {
        MainMenuScreen menu = Phone.start();
        Phone.openMenuItem(menu, 5);
        OptionsScreen options = Phone.waitFor(OptionsScreen.class);
        Phone.press(Phone.RIGHT);
        assertEquals(5, BaseScreen.difficulty);
        for (int i = 0; i < 10; i++)
        {
            Phone.press(Phone.LEFT);
        }
        assertEquals(1, BaseScreen.difficulty);
        for (int i = 0; i < 10; i++)
        {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(9, BaseScreen.difficulty);

        // Down moves to the sound row, where left turns sound off and right turns it back on.
        Phone.press(Phone.DOWN, Phone.LEFT);
        assertFalse(BaseScreen.soundEnabled);
        Phone.press(Phone.RIGHT);
        assertTrue(BaseScreen.soundEnabled);
        Phone.press(Phone.BACK);

        GameScreen game = Phone.newGame(Phone.waitFor(MainMenuScreen.class), false);
        assertEquals(200000 / 9, ((TimerBar) Phone.field(game, "timerBar")).getDuration());
    }
}
