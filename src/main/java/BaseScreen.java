/*
 * Provides the shared base for full-screen canvases: the first instance loads fonts, sounds,
 * images and saved data into static fields that every later screen reuses, and screens link
 * through previousScreen and nextScreen to form a chain. Subclasses implement init, paint and
 * dispose, and a thread started on run repaints at most once per 25 ms frame. Settings, high
 * scores and a saved board live in static fields. loadRecords and saveRecords move them to and
 * from one record in a fixed field order, and insertScore ranks the current score into the
 * eight-entry table.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class BaseScreen extends FullCanvas implements Runnable
{
    /**
     * Value returned by getPhase. It starts at 0 here, the subclasses shown assign their own value
     * in init, and the midlet treats 1 as a running game.
     */
    public int phase;
    /**
     * Minimum frame time in milliseconds used by run; a frame that finishes sooner waits out the
     * rest.
     */
    public final int frameDelay = 25;

    /**
     * game loop-related data
     */
    public Thread thread;

    public SmallFacesMidlet midlet;

    /**
     * Screens form a doubly linked chain through these two fields: goBack follows previousScreen,
     * and disposeNextScreens walks nextScreen.
     */
    public BaseScreen previousScreen;
    public BaseScreen nextScreen;

    public int screenWidth;
    public int screenHeight;

    public boolean backEnabled;
    public boolean selectEnabled;
    /**
     * Set when the soft buttons must be redrawn. drawButtons clears it after drawing, so a screen
     * that clears the whole display must set it again before calling drawButtons.
     */
    public boolean dirty;

    /**
     * Static so the images, fonts and sounds are loaded once by the first constructed screen and
     * shared by all later ones.
     */
    public static Image[] tiles;
    public static Image[] flippedTiles;
    public static Image[] rotatedTiles;
    public static Image selOnImage;
    public static Image selOffImage;
    public static Image[] uiImages;
    public static Image wallImage;
    public static Image selectImage;
    public static Image backImage;
    public static Image arrowUpImage;
    public static Image arrowDownImage;

    public static BitmapFont colorFont;
    public static BitmapFont solidFont;
    public static Font systemFont;

    /**
     * Guards the one-time asset and data loading in the constructor.
     */
    private static boolean assetsLoaded = false;

    /**
     * Tone sequence passed to Sound with FORMAT_TONE; the number in each name matches its index in
     * soundClips.
     */
    private static byte[] toneData0 =
    {2, 74, 58, 64, 4, 0, 49, 28, 74, 5, 96, -125,
    -112, 73, 88, 18, -127, 88, 32, -28, 18, 86, 4, -96, 86, 4, -32, 74, 8,
    53,3, -112, 73, 40, 19, -127, 86, 0, 0};

    private static byte[] toneData1 =
    {2, 74, 58, 64, 4, 0, 9, 28, -126, 80, 41, 0, 0};

    private static byte[] toneData2 =
    {2, 74, 58, 64, 4, 0, 13, 30, -126, -112, 39, 2, -112,
    34, -64, 0};

    private static byte[] toneData3 =
    {2, 74, 58, 64, 4, 0, 9, 28, -126, 80, 41, 0, 0};

    private static byte[] toneData4 =
    {2, 74, 58, 64, 4, 0, 47, 28, -125, 13, 57, 2, -19, 57, 4, -111, -127,
    88, 32, -28, 18, 78, 8, 53, 4, -111, -126, 12, 64, -28, 11, -76, -44, 12, 32, 0};

    /**
     * Frequencies passed to toneSound.init by playTone and indexed by its tone argument. There are
     * 28 entries, so the highest usable index is 27.
     */
    private static int[] noteFrequencies =
    {988, 1047, 1109, 1175, 1245, 1319, 1397, 1480, 1568, 1661, 1760, 1865,
        1976, 2093, 2217, 2349, 2489, 2637, 2794, 2960,
        3136, 3322, 3520, 3729,
        3951, 4186, 4434, 4698};

    /**
     * soundClips holds the five clips built from the tone data; toneSound is reinitialized with a
     * new frequency on each playTone call.
     */
    private static Sound[] soundClips;
    private static Sound toneSound;

    /**
     * Name of the single record store read by loadRecords and written by saveRecords.
     */
    private static String recordStoreName = "SmallFaces";

    /**
     * Eight high-score entries kept in parallel arrays, best first, each name exactly three
     * characters.
     */
    public static int[] highScores;
    public static int[] highScoreLevels;
    public static char[][] highScoreNames;

    public static int difficulty;
    public static boolean soundEnabled;
    public static int level;
    public static int score;
    /**
     * Tells whether savedBoard and the saved* fields hold a game; those fields are written to
     * storage only when it is true.
     */
    public static boolean hasSavedBoard;
    public static int[][] savedBoard;
    public static int savedLevel;
    public static int savedScore;
    public static int savedNextLevelScore;
    public static long savedTimerDuration;
    public static int savedTimerValue;

    /**
     * Records the dimensions and starts with both soft buttons off and dirty set. On the first
     * construction only, it loads fonts, sounds, saved data and images in that order, then sets
     * assetsLoaded so later screens skip the loading.
     */
    public BaseScreen()
    {
        super();

        // get the screen dimensions
        screenWidth = getWidth();
        screenHeight = getHeight();

        selectEnabled = false;
        backEnabled = false;

        dirty = true;

        phase = 0;

        if(!assetsLoaded)
        {
            // create fonts
            colorFont = new BitmapFont("font_color.bft", true, screenWidth,
                screenHeight);
            solidFont = new BitmapFont("font_solid.bft", false, screenWidth,
                screenHeight);
            systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);

            loadSounds();
            // initData reads the record store into the static arrays, so settings and high scores
            // are filled before any screen's init runs.
            initData();
            loadImages();

            System.gc();

            assetsLoaded = true;
        }
    }

    public int getPhase()
    {
        return phase;
    }

    /**
     * Initializes the screen, args are required for instantiation of the
     * object.
     */
    public abstract void init(SmallFacesMidlet m, BaseScreen previous);

    /**
     * paints this Canvas to Graphics 'g' at its current frame
     * @param g
     */
    public abstract void paint(Graphics g);

    /**
     * Disposes all stored data of this Screen, and sets to null references for
     * GC.
     */
    public abstract void dispose();

    /**
     * draw buttons
     */
    public void drawButtons(Graphics g)
    {
        // Nothing is drawn unless a change marked the buttons dirty; a caller that repaints the
        // background must set dirty first or the buttons disappear.
        if(dirty)
        {
            if(selectEnabled)
            {
                // draw "select" softButton
                int x = 0;
                // Select sits at the bottom-left corner and back at the bottom-right, each placed
                // by its own image size.
                int y = screenHeight - selectImage.getHeight();
                g.drawImage(selectImage, x, y, Graphics.TOP | Graphics.LEFT);
            }

            if(backEnabled)
            {
                // draw "back" softButton
                int x = screenWidth - backImage.getWidth();
                int y = screenHeight - backImage.getHeight();
                g.drawImage(backImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
            dirty = false;
        }
    }

    /**
     * enable back button
     */
    public void enableBackButton()
    {
        // Setting dirty makes the next drawButtons call draw the newly enabled button.
        backEnabled = true;
        dirty = true;
    }

    public void enableSelectButton()
    {
        selectEnabled = true;
        dirty = true;
    }

    /**
     * called immediately after this Canvas is made visible on the screen
     */
    public void showNotify()
    {
        // The check is required because disposeNextScreens starts by reading
        // nextScreen.nextScreen, so it needs nextScreen to be non-null.
        if(nextScreen != null)
        {
            disposeNextScreens();
        }
    }

    public void goBack()
    {
        // With no earlier screen, going back ends the application through midlet.quit, which saves
        // the records first.
        if(previousScreen != null)
        {
            Display.getDisplay(midlet).setCurrent(previousScreen);
        }
        else
        {
            midlet.quit();
        }
    }

    /**
     * disposes every screen that follows this one in the chain
     */
    public void disposeNextScreens()
    {
        // Walks forward to the last linked screen, then back through previousScreen links
        // disposing each one until it reaches this screen. The last screen is disposed first, and
        // this screen itself is not disposed.
        BaseScreen current = null;

        // get the last screen object in the chain
        for(current = nextScreen; current.nextScreen != null; current = current.nextScreen)
        {
        }

        // travel the chain backwards...
        while(current != null && current != this)
        {
            // current moves on to previousScreen before dispose is called on the screen just left.
            BaseScreen next = current;
            current = current.previousScreen;
            next.dispose();
        }

        // force GC to run
        System.gc();
    }

    /**
     * generic run() method, repaints the screen as quickly as possible
     */
    public void run()
    {
        // Loops for the lifetime of the thread with no exit condition. Each pass paints
        // synchronously through serviceRepaints, then waits out the rest of the 25 ms frame. For
        // example, a 10 ms paint waits 15 ms, while a 30 ms paint only yields.
        while(true)
        {
            long startTime = System.currentTimeMillis();

            // draw the new graphics state to the screen
            repaint();
            serviceRepaints();

            // determine elapsed time and wait if necessary
            long elapsedTime = System.currentTimeMillis() - startTime;

            if(elapsedTime < frameDelay)
            {
                // wait needs the monitor of this screen. A notify on it ends the wait early, and
                // any exception from the wait is ignored.
                synchronized(this)
                {
                    try
                    {
                        wait(frameDelay - elapsedTime);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            else
            {
                Thread.yield();
            }
        }
    }

    /**
     * loadImages
     */
    private void loadImages()
    {
        try
        {
            // Five tiles are loaded in three variants from /tileN.png, /tilefN.png and
            // /tilerN.png, with N from 0 to 4. One failing image stops the whole try, leaving it
            // and every later image null.
            tiles = new Image[5];
            flippedTiles = new Image[5];
            rotatedTiles = new Image[5];
            // One buffer is reused to build every file name.
            StringBuffer nameBuffer = new StringBuffer(15);
            for(int i = 0; i < 5; i++)
            {
                nameBuffer.setLength(0);
                nameBuffer.append("/tile");
                nameBuffer.append(i);
                nameBuffer.append(".png");
                tiles[i] = Image.createImage(nameBuffer.toString());

                nameBuffer.setLength(0);
                nameBuffer.append("/tilef");
                nameBuffer.append(i);
                nameBuffer.append(".png");
                flippedTiles[i] = Image.createImage(nameBuffer.toString());

                nameBuffer.setLength(0);
                nameBuffer.append("/tiler");
                nameBuffer.append(i);
                nameBuffer.append(".png");
                rotatedTiles[i] = Image.createImage(nameBuffer.toString());
            }

            uiImages = new Image[4];
            uiImages[0] = Image.createImage("/ui0.png");
            uiImages[1] = Image.createImage("/ui1.png");
            uiImages[2] = Image.createImage("/ui2.png");
            uiImages[3] = Image.createImage("/ui3.png");

            wallImage = Image.createImage("/ui_wall.png");

            selOnImage = Image.createImage("/selOn.png");
            selOffImage = Image.createImage("/selOff.png");

            backImage = Image.createImage("/back.png");

            selectImage = Image.createImage("/select.png");

            arrowUpImage = Image.createImage("/arrow_up.png");
            arrowDownImage = Image.createImage("/arrow_down.png");
        }
        catch(IOException e){e.printStackTrace();}
    }

    /**
     * loadSounds
     */
    private void loadSounds()
    {
        try
        {
            // Each clip is built from its tone data and given gain 250. Any exception stops the
            // remaining setup and leaves the later clips null.
            soundClips = new Sound[5];
            soundClips[0] = new Sound(toneData0, Sound.FORMAT_TONE);
            soundClips[0].setGain(250);

            soundClips[1] = new Sound(toneData1, Sound.FORMAT_TONE);
            soundClips[1].setGain(250);

            soundClips[2] = new Sound(toneData2, Sound.FORMAT_TONE);
            soundClips[2].setGain(250);

            soundClips[3] = new Sound(toneData3, Sound.FORMAT_TONE);
            soundClips[3].setGain(250);

            soundClips[4] = new Sound(toneData4, Sound.FORMAT_TONE);
            soundClips[4].setGain(250);

            // Built with frequency 600 and duration 100; playTone reinitializes it with other
            // frequencies.
            toneSound = new Sound(600, 100);
            toneSound.setGain(250);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * playSound
     * @param sound int
     */
    public void playSound(int sound)
    {
        // Does nothing while sound is off.
        if(soundEnabled)
        {
            try
            {
                // stop any clip that is still playing
                for(int i = 0; i < 5; i++)
                {
                    // Each clip whose state is 0 is stopped first so only the requested clip
                    // plays; sound must be an index from 0 to 4.
                    if(soundClips[i].getState() == 0)
                    {
                        soundClips[i].stop();
                    }
                }

                // play the referenced sound
                soundClips[sound].play(1);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * playTone
     * @param tone int
     */
    public void playTone(int tone)
    {
        if(soundEnabled)
        {
            // Indices past the table are clamped to the last entry: 30 becomes 27 and plays 4698.
            // The one Sound is reused, so each call replaces the previous tone, always with
            // duration 100.
            if(tone >= noteFrequencies.length)
            {
                tone = noteFrequencies.length - 1;
            }

            try
            {
                toneSound.init(noteFrequencies[tone], 100);
                toneSound.play(1);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees all five clips and the tone sound; the midlet calls this when the application ends.
     */
    public void releaseSounds()
    {
        for(int i = 0; i < 5; i++)
        {
            soundClips[i].release();
        }
        toneSound.release();
    }

    /**
     * initData
     */
    public void initData()
    {
        // init arrays for storing records
        highScores = new int[8];
        highScoreLevels = new int[8];
        highScoreNames = new char[8][];
        for(int i = 0; i < 8; i++)
        {
            highScoreNames[i] = new char[3];
        }
        // Every savedBoard cell is -1 until loadRecords fills it. resetData runs only when loading
        // fails, so stored values take precedence over the defaults.
        savedBoard = new int[8][];
        for(int i = 0; i < 8; i++)
        {
            savedBoard[i] = new int[8];
            for(int j = 0; j < 8; j++)
            {
                savedBoard[i][j] = -1;
            }
        }

        // attempt to load our record store data
        if(!loadRecords())
        {
            // reset data
            resetData();
        }
    }

    /**
     * Default values used when no record could be loaded. The saved-board flag is cleared but the
     * savedBoard cells are left as they are, and each name array is replaced rather than refilled.
     */
    public void resetData()
    {
        difficulty = 4;
        soundEnabled = true;
        level = 1;
        score = 0;
        hasSavedBoard = false;
        for(int i = 0; i < 8; i++)
        {
            highScores[i] = 0;
            highScoreLevels[i] = 0;
            highScoreNames[i] = new char[3];
            highScoreNames[i][0] = 'a';
            highScoreNames[i][1] = 'a';
            highScoreNames[i][2] = 'a';
        }
    }

    /**
     * loadRecords
     * @return boolean
     */
    public boolean loadRecords()
    {
        // Returns true only when the whole record was read. A missing store gives false quietly. A
        // short record, an empty store or another store error prints a trace and also gives false.
        // Fields read before a failure keep their partial values until initData overwrites them
        // through resetData.
        boolean loaded = false;
        try
        {
            // open the record store
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);

            try
            {
                // get byte array from the store, last record ID
                int id = rs.getNextRecordID() - 1;
                // Each save replaces the newest record, which has the highest ID, one below
                // getNextRecordID.
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream dis = new DataInputStream(bais);

                // Fields are read in exactly the order saveRecords writes them; a change on one
                // side must be matched on the other.
                // read high score values
                level = dis.readInt();
                score = dis.readInt();
                difficulty = dis.readInt();
                soundEnabled = dis.readBoolean();
                for(int i = 0; i < 8; i++)
                {
                    for(int j = 0; j < 3; j++)
                    {
                        highScoreNames[i][j] = dis.readChar();
                    }
                    highScores[i] = dis.readInt();
                    highScoreLevels[i] = dis.readInt();
                }

                hasSavedBoard = dis.readBoolean();
                if(hasSavedBoard)
                {
                    // read game data
                    for(int i = 0; i < 8; i++)
                    {
                        for(int j = 0; j < 8; j++)
                        {
                            savedBoard[i][j] = dis.readInt();
                        }
                    }

                    savedLevel = dis.readInt();
                    savedScore = dis.readInt();
                    savedNextLevelScore = dis.readInt();
                    savedTimerDuration = dis.readLong();
                    savedTimerValue = dis.readInt();
                }

                // Reached only after every field was read; an EOFException from a short record
                // skips it.
                loaded = true;

                dis.close();
                bais.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // close the record store, also when the record is missing or short
                rs.closeRecordStore();
            }
        }
        catch(RecordStoreNotFoundException e)
        {
            // data store is OK... just no data
            loaded = false;
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }

        return loaded;
    }

    /**
     * saveRecords
     */
    public void saveRecords()
    {
        // Opening with create set to true means the first save makes the store.
        try
        {
            // open the record store
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);

            // write the record data to a byte stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try
            {
                // A record is 126 bytes without a board: 13 for level, score, difficulty and
                // sound, 14 per high-score entry, and 1 for the flag. A board adds 280 bytes (256 for cells,
                // 16 for four ints, 8 for the long), making 406.
                dos.writeInt(level);
                dos.writeInt(score);
                dos.writeInt(difficulty);
                dos.writeBoolean(soundEnabled);
                for(int i = 0; i < 8; i++)
                {
                    for(int j = 0; j < 3; j++)
                    {
                        dos.writeChar(highScoreNames[i][j]);
                    }
                    dos.writeInt(highScores[i]);
                    dos.writeInt(highScoreLevels[i]);
                }

                // The flag is written before the board, and loadRecords reads the board fields
                // only when it is true.
                dos.writeBoolean(hasSavedBoard);
                if(hasSavedBoard)
                {
                    // write game data
                    for(int i = 0; i < 8; i++)
                    {
                        for(int j = 0; j < 8; j++)
                        {
                            dos.writeInt(savedBoard[i][j]);
                        }
                    }

                    dos.writeInt(savedLevel);
                    dos.writeInt(savedScore);
                    dos.writeInt(savedNextLevelScore);
                    dos.writeLong(savedTimerDuration);
                    dos.writeInt(savedTimerValue);
                }

                // replace the last record, the one loaded, or add the first one
                byte[] bytes = baos.toByteArray();
                if(rs.getNumRecords() > 0)
                {
                    rs.setRecord(rs.getNextRecordID() - 1, bytes, 0, bytes.length);
                }
                else
                {
                    rs.addRecord(bytes, 0, bytes.length);
                }

                // The streams are closed only when every write succeeded.
                dos.close();
                baos.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // close the record store, also when a write failed
                rs.closeRecordStore();
            }
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * insertScore
     * @param name char[]
     * @param store boolean
     * @return boolean
     */
    public boolean insertScore(char[] name, boolean store)
    {
        // Scans from the best slot and stops at the first entry the current score strictly beats,
        // so a tie ranks below the existing entry. With store false it only reports whether the
        // score qualifies. Example: scores 500, 300, 100, 0 and a score of 200 give i = 2. Entries
        // 2 to 6 move down to 3 to 7, old entry 7 is dropped, and slot 2 gets 200, the current
        // level and the name.
        boolean inserted = false;
        for(int i = 0; i < highScores.length && !inserted; i++)
        {
            if(score > highScores[i])
            {
                // shift scores to make room for new score
                if(store)
                {
                    // Entries are moved from the bottom up so each is copied before it is
                    // overwritten. Names are copied character by character, so each slot keeps its
                    // own array.
                    for(int j = highScores.length - 1; j > i; j--)
                    {
                        highScores[j] = highScores[j - 1];
                        highScoreLevels[j] = highScoreLevels[j - 1];
                        System.arraycopy(highScoreNames[j - 1], 0,
                                           highScoreNames[j], 0,
                                           highScoreNames[j].length);
                    }
                    highScores[i] = score;
                    highScoreLevels[i] = level;
                    // Copies three characters, so name must hold at least three.
                    System.arraycopy(name, 0, highScoreNames[i], 0,
                                       highScoreNames[i].length);
                }
                inserted = true;
            }
        }

        return inserted;
    }
}
