import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: a new game, the cursor, swaps, lines, scoring and the timer. */
public class GameTest
{
    @Test
    public void aSwapThatMakesALineClearsItRefillsTheBoardScoresAndRefillsTheTimer()
    {
        MainMenuScreen menu = Phone.start();
        Phone.openMenuItem(menu, 0);
        GameScreen game = Phone.waitFor(GameScreen.class);
        TimerBar timer = (TimerBar) Phone.field(game, "timerBar");
        assertEquals("the timer waits for the banners", true, Phone.field(timer, "paused"));
        Phone.until("the timer runs", 15000, () -> !(Boolean) Phone.field(timer, "paused"));
        Phone.until("the timer drains", 10000, () -> timer.getValue() < 118);

        int[][] before = Phone.board(game);
        int[] cells = Phone.findSwap(before, true);
        Phone.swap(game, cells);

        int[][] after = Phone.board(game);
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                assertNotEquals("every cleared cell is refilled", -1, after[r][c]);
                assertFalse("no line is left on the board", Phone.inLine(after, r, c));
            }
        }
        // A first line of three scores 1 * 3 * ((4 + 1) >> 1) * 10 at the default difficulty.
        assertTrue(BaseScreen.score >= 60 && BaseScreen.score % 10 == 0);
        assertTrue("the timer is refilled", timer.getValue() > 121);
    }

    @Test
    public void aSwapThatMakesNoLineSwapsBackAndScoresNothing()
    {
        GameScreen game = Phone.newGame(Phone.start(), false);
        int[][] before = Phone.board(game);
        Phone.swap(game, Phone.findSwap(before, false));
        assertArrayEquals(before, Phone.board(game));
        assertEquals(0, BaseScreen.score);
    }

    @Test
    public void theCursorMovesWithArrowsAndDigitsAndOnlySwapsNeighbours()
    {
        GameScreen game = Phone.newGame(Phone.start(), false);
        Phone.press(Canvas.KEY_NUM1);
        assertCursor(game, 3, 3);
        Phone.press(Canvas.KEY_NUM9, Canvas.KEY_NUM3);
        assertCursor(game, 3, 5);
        Phone.press(Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM2);
        assertCursor(game, 4, 4);
        for (int i = 0; i < 5; i++)
        {
            Phone.press(Phone.UP, Phone.LEFT);
        }
        Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7);
        assertCursor(game, 0, 0);
        for (int i = 0; i < 8; i++)
        {
            Phone.press(Canvas.KEY_NUM9);
        }
        Phone.press(Canvas.KEY_NUM9, Canvas.KEY_NUM3, Canvas.KEY_NUM7);
        assertCursor(game, 7, 7);

        int[][] before = Phone.board(game);
        Phone.selectCell(game, 5, 5);
        Phone.selectCell(game, 5, 7);
        assertEquals(false, Phone.moving(game));
        assertArrayEquals(before, Phone.board(game));
        assertEquals(false, Phone.field(game, "selecting"));
    }

    @Test
    public void crossingLinesClearTheirSharedColumnOnceAndOnlyStandingLinesScore()
    {
        GameScreen game = Phone.newGame(Phone.start(), true);
        // Moving the 0 at row 4 down makes an L of 0s at column 3 and row 5, its corner scored
        // first; column 3 loses the three cells of its vertical arm and no more.
        lay(game, new int[][] {
            {0, 2, 4, 1, 3, 0, 2, 4}, {1, 3, 0, 2, 4, 1, 3, 0}, {2, 4, 1, 3, 0, 2, 4, 1},
            {3, 0, 2, 4, 1, 3, 0, 2}, {4, 1, 3, 0, 2, 4, 1, 3}, {0, 2, 4, 1, 0, 0, 2, 4},
            {1, 3, 0, 0, 4, 1, 3, 0}, {2, 4, 1, 0, 0, 2, 4, 1}});
        Phone.swap(game, new int[] {4, 3, 5, 3});
        int[][] after = Phone.board(game);
        assertArrayEquals(new int[] {1, 2, 3, 4, 1},
            new int[] {after[3][3], after[4][3], after[5][3], after[6][3], after[7][3]});
        assertArrayEquals(new int[] {2, 4}, new int[] {after[5][4], after[5][5]});

        // The 0s of row 5 clear and the 1s above them drop into a column of three at column 3 and
        // a row of three at row 5. The column clears first and breaks the row, whose last two 1s
        // then stay.
        lay(game, new int[][] {
            {0, 2, 4, 1, 3, 0, 2, 4}, {1, 3, 0, 2, 4, 1, 3, 0}, {2, 4, 1, 3, 0, 2, 4, 1},
            {3, 0, 2, 1, 1, 3, 0, 2}, {4, 1, 3, 1, 1, 4, 1, 3}, {0, 2, 0, 0, 3, 1, 2, 4},
            {1, 3, 0, 1, 0, 1, 3, 0}, {2, 4, 1, 3, 0, 2, 4, 1}});
        Phone.swap(game, new int[] {5, 4, 6, 4});
        after = Phone.board(game);
        assertArrayEquals(new int[] {1, 1}, new int[] {after[5][4], after[5][5]});
    }

    /** Lays the tile types on the settled board. */
    private static void lay(GameScreen game, int[][] types)
    {
        SpriteMover[][] tiles = (SpriteMover[][]) Phone.field(game, "board");
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                tiles[r][c].type = (short) types[r][c];
                tiles[r][c].dirty = true;
            }
        }
    }

    private static void assertCursor(GameScreen game, int row, int col)
    {
        assertEquals(col * 16, Phone.field(game, "cursorX"));
        assertEquals(row * 16, Phone.field(game, "cursorY"));
    }
}
