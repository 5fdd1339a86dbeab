import javax.microedition.lcdui.Graphics;

/**
 * help screen showing a scrollable list of text lines
 */
public class HelpScreen extends BaseScreen
{
    private final int margin = 8;
    /**
     * The title buffer is shared by every HelpScreen; each screen has its own help lines, which
     * dispose drops. Both are drawn directly.
     */
    private static StringBuffer title = new StringBuffer(".:: help ::.");
    private StringBuffer[] helpLines =
    {
        new StringBuffer("smallfaces is "),
        new StringBuffer("a familiar type"),
        new StringBuffer("of puzzle game"),
        new StringBuffer("where you"),
        new StringBuffer("move blocks"),
        new StringBuffer("so that if"),
        new StringBuffer("similar blocks"),
        new StringBuffer("are joined in"),
        new StringBuffer("sets of three"),
        new StringBuffer("or more, they"),
        new StringBuffer("disappear."),
        new StringBuffer("as these"),
        new StringBuffer("blocks"),
        new StringBuffer("disappear,"),
        new StringBuffer("more fall down"),
        new StringBuffer("from above"),
        new StringBuffer("and you gain"),
        new StringBuffer("extra time."),
        new StringBuffer("there is a"),
        new StringBuffer("practice mode"),
        new StringBuffer("without timer"),
        new StringBuffer("to begin with"),
        new StringBuffer(""),
        new StringBuffer("keys:"),
        new StringBuffer("2 - up"),
        new StringBuffer("8 - down"),
        new StringBuffer("4 - left"),
        new StringBuffer("6 - right"),
        new StringBuffer("7 - upleft"),
        new StringBuffer("9 - upright"),
        new StringBuffer("1 - downleft"),
        new StringBuffer("3 - downright"),
        new StringBuffer("5 - select"),
        new StringBuffer("0 - pause"),
    };

    private Border scrollBox = null;
    private boolean needsRedraw;

    private final int thumbColor = 0xEBEBD0;
    private final int trackColor = 0xC0C0C0;
    private final int trackX = 151;
    /**
     * The up arrow sits 6 pixels above the track top (39 vs 45), and the down arrow sits at the
     * track's bottom edge, 45 + 107 = 152.
     */
    private final int arrowUpY = 45 - 6;
    private final int arrowDownY = 152;
    private final int thumbX = 151;
    private final int trackY = 45;
    private final int trackWidth = 8;
    private final int trackHeight = 107;

    private int firstLine;
    private int thumbHeight;
    private int thumbOffset;

    /**
     * constructor
     */
    public HelpScreen()
    {
    }

    public void init(SmallFacesMidlet m, BaseScreen previous)
    {
        // capture reference to the midlet
        midlet = m;
        previousScreen = previous;
        phase = 8;

        scrollBox = new Border();
        scrollBox.setBounds(12, 35, 152, 128);

        // the thumb covers the eight visible lines
        thumbHeight = 8 * trackHeight / helpLines.length;
        thumbOffset = 0;

        needsRedraw = true;

        firstLine = 0;

        enableBackButton();

        System.gc();

        try
        {
            // create thread and start game
            thread = new Thread(this);
            thread.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * paints this Canvas to Graphics 'g' at its current frame
     * @param g
     */
    public void paint(Graphics g)
    {
        if(needsRedraw)
        {
            // erase the display
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // draw scroll box
            scrollBox.draw(g);

            // add label for screen
            colorFont.setColor(0xFF0000);
            colorFont.drawAligned(g, title, screenWidth >> 1, 12, 1);

            // draw list
            int listY = 35 + margin;
            // Text starts margin pixels below the scroll box top (35 + 8 = 43) and moves down font
            // height + 4 per line, for at most eight lines.
            colorFont.setColor(0x91F37C);
            for(int i = firstLine;
                i < firstLine + 8 && i < helpLines.length; i++)
            {
                colorFont.drawAligned(g, helpLines[i], 22, listY, 0);
                listY += colorFont.getHeight() + 4;
            }

            // draw scrollbar
            g.drawImage(arrowUpImage, trackX, arrowUpY,
                Graphics.TOP | Graphics.LEFT);
            g.drawImage(arrowDownImage, trackX, arrowDownY,
                Graphics.TOP | Graphics.LEFT);
            g.setColor(trackColor);
            g.fillRect(trackX, trackY, trackWidth, trackHeight);
            g.setColor(0x000000);
            g.drawRect(trackX, trackY, trackWidth, trackHeight);
            g.setColor(thumbColor);
            g.fillRect(thumbX, trackY + thumbOffset, trackWidth, thumbHeight);
            g.setColor(0x000000);
            g.drawRect(thumbX, trackY + thumbOffset, trackWidth, thumbHeight);

            needsRedraw = false;
            // The full clear above erased the back image, so dirty is set so that drawButtons
            // redraws it.
            dirty = true;
            drawButtons(g);
        }
    }

    /**
     * called when the user presses a key
     * @param keyCode
     */
    public void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        // send all up-action keys
        case KEY_NUM2:
        case -1:
            if(firstLine > 0)
            {
                firstLine--;
                thumbOffset = (firstLine * (trackHeight - thumbHeight)) /
                    (helpLines.length - 8);
                needsRedraw = true;
            }
            break;
        // send all down-action keys
        case KEY_NUM8:
        case -2:
            // firstLine ranges from 0 to helpLines.length - 8, which is 26 with 34 lines, so the
            // last page stays full.
            if(firstLine < helpLines.length - 8)
            {
                firstLine++;
                thumbOffset = (firstLine * (trackHeight - thumbHeight)) /
                    (helpLines.length - 8);
                needsRedraw = true;
            }
            break;
        // -7 is the right soft key, under the back image drawn at the bottom-right.
        case -7:
        	goBack();
        	break;
        }
    }

    /**
     * called when the user presses and holds a key
     * @param keyCode
     */
    public void keyRepeated(int keyCode)
    {
        // Holding a key repeats the same action, so held arrows keep scrolling one line per repeat
        // event.
        keyPressed(keyCode);
    }

    /**
     * Disposes all stored data of this Screen, and sets to null references for
     * GC.
     */
    public void dispose()
    {
        scrollBox = null;
        helpLines = null;

        System.gc();
    }
}
