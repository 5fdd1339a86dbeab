/*
 * Shows the credits as centred lines that scroll upward, each drawn with a grey shadow one pixel
 * below and to the right. init starts the scroll just below the screen, works out the height of
 * the whole block and starts the screen's thread. Each paint moves the text up one pixel and wraps
 * it back to the bottom once the whole block has gone past the top.
 */
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends BaseScreen
{
   
    private static String[] creditLines = {

	"examplesoft",
	"Programming",
	"Marco Bianchi",
	"Graphics & sounds",
	"Marco Bianchi",
	"Extra graphics",
	"Paolo Verdi",
	"Music",
	"Giulia Rossi",
	"Project manager",
	"Carlo Neri",
	"Example Studio",
	"Project manager",
	"Anna Gallo"

    };

    private static int[] lineColors = {

	0xDEDBFF,
	0xFFFF00,
	0xFFFFFF,
	0xFFFF00,
	0xFFFFFF,
	0xFFFF00,
	0xFFFFFF,
	0xFFFF00,
	0xFFFFFF,
	0xFFFF00,
	0xFFFFFF,
	0xDEDBFF,	
	0xFFFF00,
	0xFFFFFF,
	0xFFFFFF

    };

    /**
     * The gap after line i, in pixels, added to the font height. A gap of 0 puts a name directly
     * under its heading.
     */
    private static int[] lineGaps = {

	14,0,14,0,14,0,14,0,14,0,28,14,0,14

    };

    private int scrollY;
    private int totalHeight;
    private int lineHeight;
  

    public CreditsScreen(){};

    public void init(SmallFacesMidlet aMidlet, BaseScreen aPreviousScreen)
    {

	super.midlet = aMidlet;
        super.previousScreen = aPreviousScreen;
        super.phase = 7;

        this.scrollY =  this.screenHeight;
        this.lineHeight =  this.systemFont.getHeight();

        this.totalHeight = 0;
        // With a line height of 12, fourteen lines give 168 pixels, and the gaps add 126, so
        // totalHeight is 294.
        for (int i = 0; i < lineGaps.length; i++){

            this.totalHeight += this.lineHeight + lineGaps[i];

	}

       
        super.enableBackButton();
        System.gc();

        try {

            super.thread = new Thread(this);
            super.thread.start();

	} catch(Exception ex){ ex.printStackTrace(); }

}


    public void paint(Graphics g)
    {

	g.setColor(0);
        g.fillRect(0, 0,  this.screenWidth, screenHeight);

        int py = this.scrollY;

        g.setFont(this.systemFont);

        for (int i = 0; i < creditLines.length; i++)
        {

             // Lines more than one line height outside the screen are skipped, but py still moves
             // on so the lines after them stay in place.
             if (py + this.lineHeight >= 0 && py - this.lineHeight < this.screenHeight)
             {

                 // The grey copy is drawn first so that the coloured text lies over it.
                 g.setColor(0xAAAAAA);
                 g.drawString(creditLines[i],  ( this.screenWidth >> 1 ) + 1,
    
                         py + 1, Graphics.TOP | Graphics.HCENTER);

                 g.setColor(lineColors[i]);
                 g.drawString(creditLines[i],  ( this.screenWidth >> 1 ),
   
                         py, Graphics.TOP | Graphics.HCENTER);

             }

             py += lineGaps[i] + this.lineHeight;

         }

          // The move happens inside paint, so the scroll speed follows how often paint is called.
          this.scrollY--;

            // The block has gone completely above the screen. It starts again 5 pixels below the
            // bottom edge.
            if (this.scrollY < -this.totalHeight)
            {

                this.scrollY =  this.screenHeight + 5;

            }

              // Set on every frame, so the scroll never stops.
              super.dirty = true;
              super.drawButtons(g);

    }


    public void keyPressed(int keyCode)
    {

	if (keyCode == -7){

	    super.goBack();
	}

    }

    public void dispose(){ System.gc(); }

}
