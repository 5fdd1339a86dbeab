/*
 * Starts practice and checks that it has no timer bar and shows a practice popup. It then scores
 * from 1990 across 2000 to check that the level stays 1, and that back leaves no saved board.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: practice has swaps and scoring, but no timer, no levels and no save. */
public class PracticeTest
{
    @Test
    public void practiceScoresWithoutTimerOrLevelsAndLeavingSavesNothing()
    {
        GameScreen game = Phone.newGame(Phone.start(), true);
        assertNull(Phone.field(game, "timerBar"));
        assertEquals("practice", Phone.field(Phone.field(game, "popup"), "text").toString());

        BaseScreen.score = 1990;
        Phone.swap(game, Phone.findSwap(Phone.board(game), true));
        assertTrue(BaseScreen.score >= 2000);
        assertEquals(1, BaseScreen.level);

        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
        assertFalse(BaseScreen.hasSavedBoard);
    }
}
