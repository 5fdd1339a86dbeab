/*
 * Checks two ways to pause a running game: key 0 opens the pause menu, and the host's pauseApp is
 * called through MicroEmulator's bridge. Both stop the timer bar, and back or fire resumes the
 * game. The pause menu's second item returns to the main menu with the board still saved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: the pause menu, and the host's pauseApp. */
public class PauseTest
{
    @Test
    public void keyZeroPausesTheTimerUntilResumeAndQuitLeavesTheGame()
    {
        MainMenuScreen menu = Phone.start();
        GameScreen game = Phone.newGame(menu, false);
        TimerBar timer = (TimerBar) Phone.field(game, "timerBar");
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(true, Phone.field(game, "paused"));
        int value = timer.getValue();
        // While paused, the timer's value must not change across a 1.5 second wait.
        Phone.sleep(1500);
        assertEquals(value, timer.getValue());

        Phone.press(Phone.BACK);
        assertEquals(false, Phone.field(game, "paused"));
        Phone.until("the timer drains", 5000, () -> timer.getValue() < value);

        // Key 0 reopens the pause menu, down moves to its second item, and select picks it.
        Phone.press(Canvas.KEY_NUM0, Phone.DOWN, Phone.SELECT);
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
        assertTrue("quit leaves the game saved", BaseScreen.hasSavedBoard);
    }

    @Test
    public void theHostsPauseAppPausesARunningGameAndResumeGoesOn()
    {
        GameScreen game = Phone.newGame(Phone.start(), false);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, Phone.field(game, "paused"));
        assertEquals(true, Phone.field(Phone.field(game, "timerBar"), "paused"));
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.field(game, "paused"));
        assertEquals(false, Phone.field(Phone.field(game, "timerBar"), "paused"));
    }
}
