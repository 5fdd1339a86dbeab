/*
 * Leaves a game after one scoring swap and checks the saved board, score and timer value. It then
 * resumes from the menu's second item into a new GameScreen. Emptying the resumed timer leads
 * through name entry back to the menu, where that item no longer opens anything.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: leaving a game saves it, and "resume" restores it. */
public class ResumeTest
{
    @Test
    public void leavingSavesTheGameAndResumeRestoresBoardLevelScoreAndTimer()
    {
        MainMenuScreen menu = Phone.start();
        MenuList list = (MenuList) Phone.field(MainMenuScreen.class, "menu");
        GameScreen game = Phone.newGame(menu, false);
        Phone.swap(game, Phone.findSwap(Phone.board(game), true));
        // A second's wait lets the timer drain, so the restored value differs from a fresh
        // timer's.
        Phone.sleep(1000);
        int[][] board = Phone.board(game);
        int score = BaseScreen.score;
        int timer = ((TimerBar) Phone.field(game, "timerBar")).getValue();

        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
        assertTrue(BaseScreen.hasSavedBoard);
        // The bar may tick once between the read and leaving the game, so one unit either way is
        // allowed.
        assertTrue(Math.abs(BaseScreen.savedTimerValue - timer) <= 1);
        Phone.press(Phone.DOWN);
        assertEquals("resume is offered now", 1, list.getSelectedIndex());
        // Zeroing the score shows that resume restores it from the save.
        BaseScreen.score = 0;
        Phone.press(Phone.SELECT);

        GameScreen resumed = Phone.waitFor(GameScreen.class);
        assertNotSame(game, resumed);
        assertArrayEquals(board, Phone.board(resumed));
        assertEquals(score, BaseScreen.score);
        assertEquals(1, BaseScreen.level);
        assertEquals(BaseScreen.savedTimerValue, ((TimerBar) Phone.field(resumed, "timerBar")).getValue());

        // When the resumed run ends, resume is disabled where the selection still rests on it.
        ((TimerBar) Phone.field(resumed, "timerBar")).setValue(0);
        Phone.waitFor(NameEntryScreen.class);
        Phone.press(Phone.SELECT);
        Phone.waitFor(GameScreen.class);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuScreen.class);
        assertEquals(1, list.getSelectedIndex());
        Phone.press(Phone.FIRE);
        Phone.sleep(500);
        assertSame("a disabled resume opens nothing", menu, Phone.current());
    }
}
