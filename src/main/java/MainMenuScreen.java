/*
 * Runs the title and main menu. A logo with a "press a key" hint is shown first, and any key but
 * the right soft key switches to a MenuList of seven entries. The image, layout and menu are
 * static and built only on the first init, so later instances reuse them. Choosing an entry builds
 * the matching screen, initialises it with this screen as its previous one, starts a game for the
 * three game entries and makes it current. showNotify refreshes the menu when this screen is shown
 * again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends BaseScreen
{

	private final int newGameIndex = 0;
	private final int resumeIndex = 1;
	private final int practiceIndex = 2;
	private final int hiscoreIndex = 3;
	private final int helpIndex = 4;
	private final int optionsIndex = 5;
	private final int creditsIndex = 6;

	private Displayable currentScreen = null;

	private static MenuList menu = null;
	private static Image menuImage = null;
	private static int imageHeight, imageWidth;
	private static int imageX, imageY;

	private static String[] menuItems =
	{
			"new game", "resume", "practice", "hiscore", "help", "options",
			"credits"
	};

	private static String pressKeyHint = "Press a key to play...";
	private static int hintWidth, hintHeight;
	private static int hintX, hintY;

	private boolean menuActive;
	private boolean needsRedraw;

	public void init(SmallFacesMidlet parent, BaseScreen previous)
	{
		midlet = parent;
		previousScreen = previous;

		phase = 3;

		enableSelectButton();
		enableBackButton();

		if (menuImage == null)
		{
			try
			{
				menuImage = Image.createImage("/menuscreen.png");

				imageWidth = menuImage.getWidth();
				imageHeight = menuImage.getHeight();

				hintWidth = systemFont.stringWidth(pressKeyHint);
				hintHeight = systemFont.getHeight();

				// Image and hint are centred as one block with a 10 pixel gap. On a 208 pixel
				// screen with a 120 pixel image and a 16 pixel hint, imageY is (208 - 120 - 16 -
				// 10) >> 1 = 31 and hintY is 31 + 120 + 10 = 161.
				imageX = (screenWidth - imageWidth) >> 1;
				imageY = (screenHeight - imageHeight - hintHeight - 10) >> 1;

				hintX = (screenWidth - hintWidth) >> 1;
				hintY = imageY + imageHeight + 10;

				menu = new MenuList(colorFont, "smallfaces", menuItems, screenWidth, screenHeight);
				// Resume is greyed out, and skipped by the selection keys, unless a saved board
				// exists.
				menu.setItemEnabled(resumeIndex, hasSavedBoard);

				System.gc();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		menuActive = false;
		needsRedraw = true;
	}

	public void paint(Graphics g)
	{
		if (needsRedraw)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(menuImage, imageX, imageY, Graphics.LEFT | Graphics.TOP);

			needsRedraw = false;
		}

		// The hint is drawn twice, first in black one pixel down and right and then in red, which
		// gives it a shadow; unlike the background it is redrawn on every paint.
		if (!menuActive)
		{
			g.setFont(systemFont);
			g.setColor(0);
			g.drawString(pressKeyHint, hintX + 1, hintY + 1, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFF0000);
			g.drawString(pressKeyHint, hintX, hintY, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			menu.render(g);
		}

		drawButtons(g);
	}

	public void dispose()
	{
	}

	public void showNotify()
	{
		needsRedraw = true;
		dirty = true;
		if (menu != null)
		{
			// hasSavedBoard may have changed while another screen was shown, so the resume entry
			// is refreshed before the whole menu is marked for repaint.
			menu.setItemEnabled(resumeIndex, hasSavedBoard);
			menu.invalidate();
		}
		if (nextScreen != null)
			disposeNextScreens();
	}

	public void keyPressed(int keyCode)
	{
		if (!menuActive)
		{
			// right soft key
			if (keyCode == -7)
			{
				goBack();
			}
			else
			{
				menuActive = true;
				menu.invalidate();
			}
		}
		else
		{
			switch (keyCode)
			{
			case -6: // left soft key
			case -5: // fire
			case KEY_NUM5:
				// Resume stays selected when a finished run takes the saved board; then it is
				// disabled and opens nothing.
				if (menu.getSelectedIndex() != resumeIndex || hasSavedBoard)
				{
					playSound(3);
					openSelected();
				}
				break;

			case -1: // up
			case KEY_NUM2:
				playSound(3);
				menu.selectPrevious();
				break;

			case -2: // down
			case KEY_NUM8:
				playSound(3);
				menu.selectNext();
				break;

			case -7: // right soft key
				
				// Leaving the menu returns to the hint view; needsRedraw repaints the background
				// so the menu box is wiped.
				menuActive = false;
				needsRedraw = true;
				dirty = true;
				break;
			}
		}
	}

	public void openSelected()
	{

		switch (menu.getSelectedIndex())
		{
		case newGameIndex:
			currentScreen = new GameScreen();
			break;
		case resumeIndex:
			currentScreen = new GameScreen();
			break;
		case practiceIndex:
			currentScreen = new GameScreen();
			break;
		case hiscoreIndex:
			currentScreen = new HiScoreScreen();
			break;
		case helpIndex:
			currentScreen = new HelpScreen();
			break;
		case optionsIndex:
			currentScreen = new OptionsScreen();
			break;
		case creditsIndex:
			currentScreen = new CreditsScreen();
			break;
		}

		((BaseScreen) currentScreen).init(midlet, this);
		// init has to run before startGame; the first flag is set only for practice and the second
		// only for resume.
		switch (menu.getSelectedIndex())
		{
		case newGameIndex:
			((GameScreen) currentScreen).startGame(false, false);
			break;
		case resumeIndex:
			((GameScreen) currentScreen).startGame(false, true);
			break;
		case practiceIndex:
			((GameScreen) currentScreen).startGame(true, false);
			break;
		}

		Display.getDisplay(midlet).setCurrent(currentScreen);
	}

}
