import javax.microedition.lcdui.Graphics;

/**
 * A timed text label, optionally framed by the Border it extends. Framed popups sit on whole-tile
 * bounds and clear their own rectangle before drawing; unframed ones only draw their text.
 */
public class TextPopup extends Border
{
    private final int padding = 4;
    private BitmapFont font = null;
    private StringBuffer text = null;

    private long startTime;
    private long duration;

    private int textWidth;

    private int anchorX;
    private int anchorY;

    private boolean framed;

    private boolean dirty;

    /**
     * constructor
     */
    public TextPopup(BitmapFont font, StringBuffer toShow, long showTime,
        boolean framed, int anchorX, int anchorY)
    {
        super();

        // This is allocated before update, which appends into it; the first update always applies
        // because framed is still false.
        text = new StringBuffer(10);

        update(toShow, font, framed, anchorX, anchorY);

        start(showTime);
    }

    /**
     * returns true once the popup's time has run out
     * @return
     */
    public boolean isExpired()
    {
        boolean expired = false;
        if(System.currentTimeMillis() - startTime > duration)
        {
            expired = true;
        }

        return expired;
    }

    /**
     * places text popup relative to its anchor points, based on the tile-size
     * of the popup's border
     * @param anchorX
     * @param anchorY
     */
    public void place(int anchorX, int anchorY)
    {
        // Padding goes on both sides; text 30 wide in a font 10 high gives 38 x 18.
        width = textWidth + (padding << 1);
        height = font.getHeight() + (padding << 1);
        if(framed)
        {
            width += (Border.tileSize << 1);
            height += (Border.tileSize << 1);
            // A frame adds one tile per side, then the size is rounded down to whole tiles; with a
            // tile size of 8, 38 + 16 = 54 becomes 48.
            width = width / Border.tileSize * Border.tileSize;
            height = height / Border.tileSize * Border.tileSize;
        }

        // modify initial position to center the text-popups
        left = anchorX - (width >> 1);
        top = anchorY - (height >> 1);

        this.anchorX = anchorX;
        // This is raised by half the font height so the text is centred vertically on the anchor.
        this.anchorY = anchorY - (font.getHeight() >> 1);

        dirty = true;
    }

    /**
     * shows the popup from now on for the given duration
     * @param duration
     */
    public void start(long duration)
    {
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * replaces the text, font and frame of the popup unless a framed popup
     * is still showing
     * @param toShow
     * @param font
     * @param framed
     * @param anchorX
     * @param anchorY
     */
    public void update(StringBuffer toShow, BitmapFont font, boolean framed,
        int anchorX, int anchorY)
    {
        // A framed popup keeps its content until it expires; an unframed one is replaced at once.
        if(!this.framed || isExpired())
        {
            text.setLength(0);
            text.append(toShow);
            this.font = font;
            textWidth = font.measure(text);
            this.framed = framed;
            place(anchorX, anchorY);
        }
    }

    public void setDirty(boolean dirty) {this.dirty = dirty;}
    
    /**
     * getLeft
     * @return
     */
    public int getLeft() {if(framed) return left; else return anchorX;}

    /**
     * getTop
     * @return
     */
    public int getTop() {if(framed) return top; else return anchorY;}

    /**
     * getWidth
     * @return
     */
    public int getWidth() {if(framed) return width; else return textWidth;}

    /**
     * getHeight
     * @return
     */
    public int getHeight() {if(framed) return height; else return font.getHeight();}

    /**
     * render
     * @param g
     */
    public void render(Graphics g)
    {
        if(dirty)
        {
            if(framed)
            {
                g.setColor(0xFFFFFF);
                g.fillRect(left, top, width, height);
                draw(g);
                font.setColor(0x91F37C);
            }

            // Unframed text is drawn in whatever colour the font last had, over whatever is
            // already on screen.
            font.drawAligned(g, text, anchorX, anchorY, 1);

            dirty = false;
        }
    }
}
