/*
 * Starts the application on a splash screen and swaps in the main menu when showMainMenu is
 * called. On pause, destroy or quit it acts through whatever BaseScreen is current, either pausing
 * a running game or saving records and releasing sounds.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SmallFacesMidlet extends MIDlet
{
	private SplashScreen splashScreen = null;
	private MainMenuScreen mainMenuScreen = null;
	private Display display;

	public SmallFacesMidlet()
	{
		System.gc();
	}

	public void startApp()
	{
        display = Display.getDisplay(this);
		splashScreen = new SplashScreen();
        splashScreen.init(this, null);
        display.setCurrent(splashScreen);

		System.gc();
	}

	/**
	 * replaces the splash screen with the main menu
	 */
	public void showMainMenu()
	{
		this.splashScreen = null;
		System.gc();

		this.mainMenuScreen = new MainMenuScreen();
        display.setCurrent(this.mainMenuScreen);
		this.mainMenuScreen.init(this, null);
	}

    public void pauseApp()
    {
    	// The current displayable is cast to BaseScreen, so every screen shown must extend it.
    	Displayable d = display.getCurrent();
    	// phase 1 marks a running game
    	if(((BaseScreen)d).getPhase() == 1)
    	{
    		GameScreen g = (GameScreen)d;
    		g.pause();
    	}
    }

	public void destroyApp(boolean unconditional)
	{
    	// Records and sounds are static, so saving and releasing through any current screen
    	// affects the same shared data.
    	Displayable d = display.getCurrent();
		((BaseScreen)d).saveRecords();

		((BaseScreen)d).releaseSounds();

		display.setCurrent(null);
	}

	/**
	 * ends the application
	 */
	public void quit()
	{
    	Displayable d = display.getCurrent();
		((BaseScreen)d).saveRecords();
		((BaseScreen)d).releaseSounds();

		notifyDestroyed();
		this.mainMenuScreen = null;
		display = null;
		System.gc();
	}
}
