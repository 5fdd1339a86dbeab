/*
 * Shares one started MIDlet across both tests, and each test first clears the table with
 * resetData. The first test inserts a score and reads the HiScoreScreen's per-row StringBuffers.
 * The second inserts scores in turn to check their order, ties, the false-flag query and the
 * eight-row cap.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the high-score table, and the insertion rules it rests on. */
public class HiScoreTest
{
    private static MainMenuScreen menu;

    @BeforeClass
    public static void start()
    {
        menu = Phone.start();
    }

    @Test
    public void theTableShowsEightRowsOfNamePaddedPointsAndLevel()
    {
        menu.resetData();
        BaseScreen.score = 1234;
        BaseScreen.level = 7;
        menu.insertScore("bob".toCharArray(), true);
        Phone.openMenuItem(menu, 3);
        HiScoreScreen table = Phone.waitFor(HiScoreScreen.class);

        StringBuffer[] points = (StringBuffer[]) Phone.field(table, "pointsBuffers");
        StringBuffer[] levels = (StringBuffer[]) Phone.field(table, "levelBuffers");
        assertEquals(8, points.length);
        // 1234 shows as six digits with zeros in front, and level 7 as two digits.
        assertEquals("001234", points[0].toString());
        assertEquals("07", levels[0].toString());
        assertEquals("000000", points[7].toString());
        assertEquals("00", levels[7].toString());
        assertEquals("bob", new String(BaseScreen.highScoreNames[0]));

        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void aScoreMustBeatAnEntryAndPushesTheLowerOnesDown()
    {
        menu.resetData();
        int[] scores = {500, 300, 100};
        for (int s : scores)
        {
            BaseScreen.score = s;
            BaseScreen.level = s / 100;
            // ("n" + s) gives n500, n300 and n100, the substring keeps three characters, and each
            // level is s / 100.
            assertTrue(menu.insertScore(("n" + s).substring(0, 3).toCharArray(), true));
        }
        BaseScreen.score = 300;
        BaseScreen.level = 9;
        // With false the call only reports whether 300 would qualify, which it does against the
        // 100 in third place.
        assertTrue(menu.insertScore("tie".toCharArray(), false));
        assertEquals("asking changes nothing", 100, BaseScreen.highScores[2]);
        menu.insertScore("tie".toCharArray(), true);
        assertArrayEquals(new int[] {500, 300, 300, 100, 0, 0, 0, 0}, BaseScreen.highScores);
        assertEquals("tie", new String(BaseScreen.highScoreNames[2]));
        assertEquals(9, BaseScreen.highScoreLevels[2]);
        assertEquals("n10", new String(BaseScreen.highScoreNames[3]));
        assertNotSame(BaseScreen.highScoreNames[2], BaseScreen.highScoreNames[3]);

        for (int i = 0; i < 5; i++)
        {
            BaseScreen.score = 1000 + i;
            menu.insertScore("top".toCharArray(), true);
        }
        // Scores of 1000 to 1004 go on top, leaving 500, 300 and 300 in rows 5 to 7 and dropping
        // the 100 off the eighth row.
        assertEquals("the eighth entry drops out", 300, BaseScreen.highScores[7]);
        BaseScreen.score = 300;
        assertFalse("a tie with the last entry does not qualify", menu.insertScore("no!".toCharArray(), false));
    }
}
