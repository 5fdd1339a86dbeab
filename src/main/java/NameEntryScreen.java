import javax.microedition.lcdui.Graphics;

/**
 * displays a screen for user to enter their name
 */
public class NameEntryScreen extends BaseScreen
{
    private Border framePanel = null;
    private Border buttonPanel = null;
    private StringBuffer textBuffer = null;
    private char[] nameChars = null;

    private int cursorIndex;

    private static String recordLabel = "record!";
    private static String pointsSuffix = " pts";
    private static String levelLabel = "level ";
    private static String insertPrompt = "insert name";

    private boolean needsRepaint;

    public void init(SmallFacesMidlet m, BaseScreen previous)
    {
        // capture reference to the midlet and previous game screen
        midlet = m;
        previousScreen = previous;
        // Phase 5 identifies this screen; pauseApp acts only on phase 1.
        phase = 5;

        textBuffer = new StringBuffer(15);

        // create user-name buffer
        nameChars = new char[3];
        // Names start as "aaa", the same default resetData gives empty entries; the length of 3
        // matches highScoreNames rows, which insertScore copies by that length.
        for(int i = 0; i < nameChars.length; i++)
        {
            nameChars[i] = 'a';
        }

        cursorIndex = 0;

        // create registration window
        framePanel = new Border();
        framePanel.setBounds(25, 45, 130, 130);

        // create button-bar border
        buttonPanel = new Border();
        buttonPanel.setBounds(50, 130, 75, 30);

        enableSelectButton();

        System.gc();

        needsRepaint = true;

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
        // The panels and static text are drawn once after init; later frames repaint only the
        // three name letters below.
        if(needsRepaint)
        {
            // clear the display
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // draw border-panels
            framePanel.draw(g);
            buttonPanel.draw(g);

            // draw prompt text
            textBuffer.setLength(0);
            textBuffer.append(recordLabel);
            colorFont.setColor(0xFF0000);
            colorFont.drawAligned(g, textBuffer, screenWidth >> 1, 55, 1);

            // draw score and level
            textBuffer.setLength(0);
            textBuffer.append(score);
            textBuffer.append(pointsSuffix);
            colorFont.setColor(0x6666FF);
            colorFont.drawAligned(g, textBuffer, screenWidth >> 1, 75, 1);
            textBuffer.setLength(0);
            textBuffer.append(levelLabel);
            textBuffer.append(level);
            colorFont.drawAligned(g, textBuffer, screenWidth >> 1, 94, 1);
            textBuffer.setLength(0);
            textBuffer.append(insertPrompt);
            colorFont.setColor(0x91F37C);
            colorFont.drawAligned(g, textBuffer, screenWidth >> 1, 116, 1);

            needsRepaint = false;
        }

        // erase name background
        g.setColor(0xFFFFFF);
        // This rectangle lies inside buttonPanel (50, 130, 75 x 30) and covers all three letters,
        // drawn at x = 66, 84 and 102.
        g.fillRect(54, 134, 64, 20);

        int textX = 66;
        for(int i = 0; i < nameChars.length; i++)
        {
            textBuffer.setLength(0);
            textBuffer.append(nameChars[i]);
            if(i == cursorIndex)
            {
                // draw cursor lines
                g.setColor(0);
                // The underline sits 2 pixels below the letter row (137 + font height + 2) and
                // runs from textX - 5 to textX + 7.
                g.fillRect(textX - 5, 139 + colorFont.getHeight(), 12, 2);
                colorFont.setColor(0xFF0000);
                colorFont.drawAligned(g, textBuffer, textX, 137, 1);
            }
            else
            {
                colorFont.setColor(0x91F37C);
                colorFont.drawAligned(g, textBuffer, textX, 137, 1);
            }
            textX += 18;
        }

        drawButtons(g);
    }

    /**
     * called when the user presses a key
     * @param keyCode
     */
    public void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        // send all left-action keys
        case KEY_NUM4:
        case -3:
            // cursorIndex stays within 0..2; at either end the key is ignored and no sound plays.
            if(cursorIndex > 0)
            {
                cursorIndex--;
                playSound(3);
            }
            break;
        // send all right-action keys
        case KEY_NUM6:
        case -4:
            if(cursorIndex < nameChars.length - 1)
            {
                cursorIndex++;
                playSound(3);
            }
            break;
        case KEY_NUM5:
        case -5:
        // -6 is the left soft key, under the select image drawn at the bottom-left.
        case -6:
            // The name is stored only if the score beats an existing entry; either way the screen
            // then goes back.
            insertScore(nameChars, true);
            // go back to previous screen
            goBack();
            break;
        case KEY_NUM2:
        case -1:
            // Only the letter under the cursor changes; the cursor stays where it is.
            nameChars[cursorIndex] = colorFont.nextChar(nameChars[cursorIndex]);
            playSound(3);
            break;
        case KEY_NUM8:
        case -2:
            nameChars[cursorIndex] = colorFont.prevChar(nameChars[cursorIndex]);
            playSound(3);
            break;
        }
    }

    /**
     * Disposes all stored data of this Screen, and sets to null references for
     * GC.
     */
    public void dispose()
    {
        framePanel = null;
        System.gc();
    }
}
