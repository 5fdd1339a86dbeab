import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: the timer runs out, a record score gets a name, then the game-over menu. */
public class GameOverTest
{
    @Test
    public void anEmptyTimerEndsTheRunAndARecordScoreStoresTheNameEntered()
    {
        MainMenuScreen menu = Phone.start();
        Phone.openMenuItem(menu, 5);
        Phone.waitFor(OptionsScreen.class);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.BACK);
        GameScreen game = Phone.newGame(Phone.waitFor(MainMenuScreen.class), false);
        Phone.swap(game, Phone.findSwap(Phone.board(game), true));
        int score = BaseScreen.score;
        assertTrue(score > 0);

        NameEntryScreen entry = Phone.waitFor(NameEntryScreen.class, 40000);
        assertEquals(false, Phone.field(game, "running"));
        assertFalse("a finished run is not resumed", BaseScreen.hasSavedBoard);
        // b, then the glyph before a wraps to the last one, then c; the cursor stops at both ends.
        Phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP);
        assertEquals("b-c", new String((char[]) Phone.field(entry, "nameChars")));
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Canvas.KEY_NUM8);
        Phone.press(Phone.SELECT);

        assertSame(game, Phone.waitFor(GameScreen.class));
        assertEquals(score, BaseScreen.highScores[0]);
        assertEquals(1, BaseScreen.highScoreLevels[0]);
        assertEquals("a-c", new String(BaseScreen.highScoreNames[0]));
        Phone.press(Canvas.KEY_NUM1);
        Phone.waitFor(MainMenuScreen.class);
    }
}
