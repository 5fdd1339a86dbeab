import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives SmallFaces on MicroEmulator's headless device in this JVM, the way the phone host runs
 * it, and presses keys as the device delivers them.
 */
final class Phone
{
    static final int SELECT = -6, BACK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private Phone()
    {
    }

    /** Starts the MIDlet as the host does, with the given emulator options, at its splash. */
    static SplashScreen launch(String... options)
    {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "SmallFacesMidlet";
        Headless.main(args);
        return waitFor(SplashScreen.class);
    }

    /** Starts the MIDlet and skips the two splash images to the main menu's hint. */
    static MainMenuScreen start(String... options)
    {
        launch(options);
        press(Canvas.KEY_NUM0, Canvas.KEY_NUM0);
        return waitFor(MainMenuScreen.class);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** What the device shows, or null between one MIDlet and the next. */
    static Displayable current()
    {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess device = midlet == null ? null : midlet.getDisplayAccess();
        return device == null ? null : device.getCurrent();
    }

    /** Presses and releases each key, then waits until the device has handled it. */
    static void press(int... keys)
    {
        for (int key : keys)
        {
            DisplayAccess device = display();
            device.keyPressed(key);
            device.keyReleased(key);
            settle(device);
        }
    }

    /** Waits until every event queued on the device so far has run, or the MIDlet has ended. */
    static void settle()
    {
        settle(display());
    }

    private static void settle(DisplayAccess device)
    {
        CountDownLatch done = new CountDownLatch(1);
        device.getDisplay().callSerially(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && MIDletBridge.getMIDletAccess() != null
            && MIDletBridge.getMIDletAccess().getDisplayAccess() == device)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("the device's event queue is stuck");
            }
            sleep(5);
        }
    }

    static <T> T waitFor(Class<T> screen)
    {
        return waitFor(screen, 15000);
    }

    static <T> T waitFor(Class<T> screen, long timeout)
    {
        until("the device shows " + screen.getSimpleName(), timeout, () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** Waits until the condition holds on two checks in a row, a frame apart. */
    static void until(String what, long timeout, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + timeout;
        int held = 0;
        while (held < 2)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("waited in vain until " + what);
            }
            sleep(30);
            held = condition.getAsBoolean() ? held + 1 : 0;
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field of the game's own objects. */
    static Object field(Object owner, String name)
    {
        try
        {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Opens the main menu from its hint and moves down to the given item. */
    static void openMenuItem(MainMenuScreen menu, int index)
    {
        press(Canvas.KEY_NUM1);
        MenuList list = (MenuList) field(MainMenuScreen.class, "menu");
        while (list.getSelectedIndex() != index)
        {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Starts a new game (or practice) and waits until its tiles have landed and its timer runs. */
    static GameScreen newGame(MainMenuScreen menu, boolean practice)
    {
        openMenuItem(menu, practice ? 2 : 0);
        final GameScreen game = waitFor(GameScreen.class);
        until("the board settles and the timer runs", 15000,
            () -> !moving(game) && (practice || (Integer) field(game, "startPhase") == 2));
        return game;
    }

    static boolean moving(GameScreen game)
    {
        SpriteMover[][] tiles = (SpriteMover[][]) field(game, "board");
        for (SpriteMover[] row : tiles)
        {
            for (SpriteMover tile : row)
            {
                if (tile.direction != -1)
                {
                    return true;
                }
            }
        }
        return (Boolean) field(game, "tilesMoving");
    }

    /** The tile types of the board, as board[row][col]. */
    static int[][] board(GameScreen game)
    {
        SpriteMover[][] tiles = (SpriteMover[][]) field(game, "board");
        int[][] types = new int[8][8];
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                types[r][c] = tiles[r][c].type;
            }
        }
        return types;
    }

    /** True when the cell is part of a row or column of three or more of one type. */
    static boolean inLine(int[][] b, int r, int c)
    {
        int t = b[r][c];
        int h = 1, v = 1;
        for (int i = c - 1; i >= 0 && b[r][i] == t; i--) h++;
        for (int i = c + 1; i < 8 && b[r][i] == t; i++) h++;
        for (int i = r - 1; i >= 0 && b[i][c] == t; i--) v++;
        for (int i = r + 1; i < 8 && b[i][c] == t; i++) v++;
        return h >= 3 || v >= 3;
    }

    /** Finds two neighbouring cells {row, col, row2, col2} whose swap makes a line, or none. */
    static int[] findSwap(int[][] b, boolean makesLine)
    {
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                for (int[] d : new int[][] {{0, 1}, {1, 0}})
                {
                    int r2 = r + d[0], c2 = c + d[1];
                    if (r2 > 7 || c2 > 7 || b[r][c] == b[r2][c2])
                    {
                        continue;
                    }
                    int t = b[r][c];
                    b[r][c] = b[r2][c2];
                    b[r2][c2] = t;
                    boolean line = inLine(b, r, c) || inLine(b, r2, c2);
                    b[r2][c2] = b[r][c];
                    b[r][c] = t;
                    if (line == makesLine)
                    {
                        return new int[] {r, c, r2, c2};
                    }
                }
            }
        }
        return null;
    }

    /** Moves the cursor with the arrow keys to the cell and presses select there. */
    static void selectCell(GameScreen game, int row, int col)
    {
        int cell = BaseScreen.tiles[0].getWidth();
        while ((Integer) field(game, "cursorX") / cell < col) press(RIGHT);
        while ((Integer) field(game, "cursorX") / cell > col) press(LEFT);
        while ((Integer) field(game, "cursorY") / cell < row) press(DOWN);
        while ((Integer) field(game, "cursorY") / cell > row) press(UP);
        press(SELECT);
    }

    /** Swaps the two cells with the cursor and waits until every tile has come to rest. */
    static void swap(GameScreen game, int[] cells)
    {
        selectCell(game, cells[0], cells[1]);
        selectCell(game, cells[2], cells[3]);
        until("the tiles come to rest", 15000, () -> !moving(game));
    }
}
