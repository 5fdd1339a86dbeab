/*
 * Shows two logo images in turn, each centred on a white background, then calls
 * midlet.showMainMenu. paint checks the timer on every call and draws only when the image changes.
 * A key press skips to the next image or, on the last one, goes straight to the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen
{
	private final int splashDuration = 4000;
	private final int backgroundColor = 0xFFFFFF;

	private Image[] images = null;
	private static String[] imagePaths =
	{
	      "/iwlogo.png", "/ribeslogo.png"
	};

	private long startTime;
	private int imageIndex;
	private boolean needsRedraw;

	public void init(SmallFacesMidlet parent, BaseScreen previous)
	{

		midlet = parent;
		previousScreen = previous;

		phase = 6;

		try
		{
			images = new Image[imagePaths.length];
			for (int i = 0; i < imagePaths.length; ++i)
				images[i] = Image.createImage(imagePaths[i]);
			System.gc();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		startTime = System.currentTimeMillis();
		imageIndex = 0;
		needsRedraw = true;

		try
		{
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void paint(Graphics g)
	{
		// Each image stays 4000 ms. The timer restarts for the next image, and after the last one
		// the main menu is shown.
		if (System.currentTimeMillis() - startTime > splashDuration)
		{
			startTime = System.currentTimeMillis();
			if (imageIndex >= imagePaths.length - 1)
			{
				dispose();
				midlet.showMainMenu();
				return;
			}
			++imageIndex;
			needsRedraw = true;
		}

		if (needsRedraw)
		{
			g.setColor(backgroundColor);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// Centred by halving the free space on each axis.
			g.drawImage(images[imageIndex], (screenWidth - images[imageIndex].getWidth()) >> 1,
			      (screenHeight - images[imageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			needsRedraw = false;
		}
	}

	public void dispose()
	{
		images = null;
		System.gc();
	}

	public void keyPressed(int code)
	{
		// startTime is not reset here, so an image reached by a key press stays only for what is
		// left of the current 4000 ms.
		if (imageIndex < imagePaths.length - 1)
		{
			++imageIndex;
			needsRedraw = true;
		}
		else
		{
			dispose();
			midlet.showMainMenu();
			needsRedraw = false;
		}
	}
}
