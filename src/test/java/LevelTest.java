/*
 * Starts a game one swap short of 2000 points and checks the state after the level-up. It checks
 * the level, the next threshold, the popup text, and a timer duration cut by 2500 / 4 at the
 * default difficulty. Leaving and resuming must keep the shorter duration.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: each 2000 points the level rises and the timer is refilled and gets shorter. */
public class LevelTest
{
    @Test
    public void aLevelUpShowsItsBannerAndRefillsAShorterTimerThatAResumedGameKeeps()
    {
        MainMenuScreen menu = Phone.start();
        GameScreen game = Phone.newGame(menu, false);
        TimerBar timer = (TimerBar) Phone.field(game, "timerBar");
        long first = timer.getDuration();
        // 200000 divided by the default difficulty of 4 gives 50000.
        assertEquals(200000 / 4, first);

        BaseScreen.score = 1990;
        Phone.swap(game, Phone.findSwap(Phone.board(game), true));
        assertEquals(2, BaseScreen.level);
        assertEquals(4000, Phone.field(game, "nextLevelScore"));
        assertEquals("level 2", Phone.field(Phone.field(game, "popup"), "text").toString());
        long second = timer.getDuration();
        assertEquals(first - 2500 / 4, second);
        // The bar's step is the duration spread over 126 units.
        assertEquals(second / 126, Phone.field(timer, "step"));

        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
        Phone.openMenuItem(menu, 1);
        GameScreen resumed = Phone.waitFor(GameScreen.class);
        assertEquals(2, BaseScreen.level);
        assertEquals(second, ((TimerBar) Phone.field(resumed, "timerBar")).getDuration());
    }
}
