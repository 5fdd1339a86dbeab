/*
 * Options menu with two entries, difficulty and sound, drawn through a MenuList. init writes both
 * labels from the current settings. Up and down keys move the selection. Any other key except back
 * goes to the entry that is selected: difficulty steps between 1 and 9, and sound turns on or off.
 * Each change rewrites that entry's label.
 */
import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends BaseScreen {

	/**
	 * Final fields set from constants count as constant variables, which is why they can serve as
	 * case labels in keyPressed.
	 */
	private final int difficultyIndex = 0;
    private final int soundIndex = 1;

    private MenuList menu = null;

    private StringBuffer labelBuffer = null;


    private static String title = "options"; //GLI OPTIONS :)

    private static String soundOnLabel = "sound on";
    private static String soundOffLabel = "sound off";
    private static String difficultyLabel = "difficulty ";

    private static String[] menuItems = {

	      "difficulty",
		  "sounds"

    };


    public OptionsScreen(){};

    public void init(SmallFacesMidlet aMidlet, BaseScreen aPreviousScreen)
    {

	super.midlet = aMidlet;
        super.previousScreen = aPreviousScreen;
        super.phase = 4;

	//CREA IL MENU
        this.menu = new MenuList(super.colorFont, title, menuItems, super.screenWidth, super.screenHeight);


	//SUONO
        if (super.soundEnabled){
           // The sound entry shows its state in its label, not the plain "sounds" from menuItems.
           this.menu.setItemText(this.soundIndex, soundOnLabel);
	} else {
           this.menu.setItemText(this.soundIndex, soundOffLabel);
        }

	//LIVELLI [1-9]
	this.labelBuffer = new StringBuffer(15);
        // difficultyLabel ends with a space, so difficulty 5 gives "difficulty 5".
        this.labelBuffer.setLength(0);
        this.labelBuffer.append(difficultyLabel);
	this.labelBuffer.append(super.difficulty);

        this.menu.setItemText(this.difficultyIndex, this.labelBuffer.toString());

	super.enableBackButton();
        System.gc();


	try
	{

	  super.thread = new Thread(this); //CHIAMA THREAD
          super.thread.start();

        } catch(Exception ex){ ex.printStackTrace(); }

    }

    public void paint(Graphics g)
    {

	this.menu.render(g);
        super.drawButtons(g);

    }

    public void keyPressed(int keyCode)
    {

	// Up, down and back are handled whatever is selected. Every other key reaches the
	// entry-specific handling below.
	switch (keyCode){

	    case -2: //SCORRI VERSO GIU
            case KEY_NUM8:

		super.playSound(3);
		this.menu.selectNext();
	    break;

	    case -1: //SCORRI VERSO SU
            case KEY_NUM2:

		super.playSound(3);
		this.menu.selectPrevious();
	    break;

	    case -7: //BACK

		super.goBack();
	    break;

	    // Keys with no meaning for the selected entry pass through without effect.
	    default:

		switch (this.menu.getSelectedIndex())
                {

		    case difficultyIndex: //GESTISCE I LIVELLI

			// -4 works like KEY_NUM6 and raises the level, and -3 works like KEY_NUM4 and lowers
			// it. At 9 or at 1, the key only rebuilds the label.
			if (keyCode == KEY_NUM6 || keyCode == -4)
                        {
                          // difficulty is kept within 1 to 9.
                          if (super.difficulty < 9)
                          {

                            super.difficulty++;

			    super.playSound(3);

			  }

        		} else if (keyCode == KEY_NUM4 || keyCode == -3)
                          {
                            if (super.difficulty > 1)
                            {

			     super.difficulty--;

    			     super.playSound(3);

			    }

                          }

                        // The label is rebuilt on every such key, even when difficulty did not change.
                        this.labelBuffer.setLength(0);
                        this.labelBuffer.append(difficultyLabel);
                        this.labelBuffer.append(super.difficulty);
                        this.menu.setItemText(this.difficultyIndex, this.labelBuffer.toString());
        	    break;



    		    case soundIndex: //GESTIONE SUONI ON/OFF

			// Either side key turns the sound on or off. There is no fixed direction for on or
			// off.
			if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == -3 || keyCode == -4)
                        {

    			  if(super.soundEnabled){
                         	this.menu.setItemText(this.soundIndex, soundOffLabel);
                        	super.soundEnabled = false;
                            } else {
                         		this.menu.setItemText(this.soundIndex, soundOnLabel);
					super.soundEnabled = true;

            				// The click plays only after sound has been turned on, so turning it
            				// off stays silent.
            				super.playSound(3);
        			    }
        		}

                     break;
                 }

	    break;
	}

    }

    /**
     * Clears the references so their objects can be collected. init has to run again before paint
     * or keyPressed can be used.
     */
    public void dispose()
    {

	this.labelBuffer = null;
        this.menu = null;
        System.gc();
    }

}
