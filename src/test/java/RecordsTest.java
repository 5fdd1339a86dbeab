/*
 * Runs the MIDlet on MicroEmulator's file record store under a fresh temporary home, then changes
 * difficulty, sound, a high score and the board. It quits through the menu and restarts with
 * cleared statics to check that everything loads back. Finally it saves through the host's
 * destroyApp, reads the single record directly, appends a five-byte record and restarts.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: quit, and the record store that the next start loads. */
public class RecordsTest
{
    @Test
    public void quitSavesSettingsScoresAndBoardAndTheNextStartLoadsThem() throws Exception
    {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        MainMenuScreen menu = Phone.start("--rms", "file");
        Phone.openMenuItem(menu, 5);
        Phone.waitFor(OptionsScreen.class);
        // Right raises difficulty from 4 to 5, and right on the second row changes sound, which
        // later loads back as off.
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
        BaseScreen.score = 700;
        menu.insertScore("bob".toCharArray(), true);
        GameScreen game = Phone.newGame(menu, false);
        int[][] board = Phone.board(game);
        Phone.press(Phone.BACK);
        Phone.waitFor(MainMenuScreen.class);
        // The first back closes the menu, and the second, from the hint, quits.
        Phone.press(Phone.BACK, Phone.BACK);
        Phone.until("quit ends the MIDlet", 5000, () -> !(Phone.current() instanceof BaseScreen));

        restart("--rms", "file");
        assertEquals(5, BaseScreen.difficulty);
        assertFalse(BaseScreen.soundEnabled);
        assertEquals("bob", new String(BaseScreen.highScoreNames[0]));
        assertEquals(700, BaseScreen.highScores[0]);
        assertTrue(BaseScreen.hasSavedBoard);
        assertArrayEquals(board, BaseScreen.savedBoard);

        // The host's destroyApp saves the same way, over the one record; a record cut short loads
        // as the defaults.
        BaseScreen.difficulty = 2;
        MIDletBridge.getMIDletAccess().destroyApp(true);
        RecordStore store = RecordStore.openRecordStore("SmallFaces", false);
        assertEquals("each save replaces the record", 1, store.getNumRecords());
        // Byte 11 of the record holds the difficulty, set to 2 just before destroyApp.
        assertEquals("the difficulty follows level and score", 2, store.getRecord(store.getNextRecordID() - 1)[11]);
        // Adds a five-byte record after the full one, and the restart below then loads difficulty
        // 4, sound on and no board.
        store.addRecord(new byte[] {0, 0, 0, 2, 0}, 0, 5);
        store.closeRecordStore();
        restart("--rms", "file");
        assertEquals(4, BaseScreen.difficulty);
        assertTrue(BaseScreen.soundEnabled);
        assertFalse(BaseScreen.hasSavedBoard);
    }

    /** A new process would load BaseScreen afresh; here its statics are forgotten instead. */
    private static void restart(String... options) throws Exception
    {
        // Clears the statics that the load is checked against, and clears assetsLoaded so that
        // start loads them again instead of keeping the old values.
        BaseScreen.difficulty = 0;
        BaseScreen.soundEnabled = true;
        BaseScreen.hasSavedBoard = false;
        Field loaded = BaseScreen.class.getDeclaredField("assetsLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Phone.start(options);
    }
}
