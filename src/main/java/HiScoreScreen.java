/*
 * Shows the high score table. init formats each row's points and level once into zero-padded
 * buffers. paint then draws a title, a header row and eight rows from highScoreNames, highScores
 * and highScoreLevels in a single pass guarded by needsRedraw. The right soft key returns to the
 * previous screen, and dispose drops the buffers and panel for collection.
 */
import javax.microedition.lcdui.Graphics;

public class HiScoreScreen extends BaseScreen
{

	/**
	 * Vertical positions start here. With a font height of 10 the title is at y 15, the header at
	 * 33 (15 + 10 + 8) and the first row at 50 (33 + 10 + 7), and each later row is 17 lower.
	 */
	private final int titleY = 15;
	private final int rowCount = 8;
	private final int rowGap = 7;
	private final int nameX = 12;
	private final int pointsX = 70;
	private final int levelX = 140;
	private final int rowNameX = 16;
	private final int rowPointsX = 70;
	private final int rowLevelX = 140;

	private StringBuffer textBuffer = null;

	private Border panel = null;

	private static String hiscoreLabel = "hiscore";
	private static String nameLabel = "name";
	private static String pointsLabel = "points";
	private static String levelLabel = "lv";

	private boolean needsRedraw = false;

	private StringBuffer[] pointsBuffers = null;
	private StringBuffer[] levelBuffers = null;

	public void init(SmallFacesMidlet parent, BaseScreen previous)
	{

		midlet = parent;
		previousScreen = previous;
		
		phase = 2;

		textBuffer = new StringBuffer(15);

		pointsBuffers = new StringBuffer[rowCount];
		levelBuffers = new StringBuffer[rowCount];
		for (int i = 0; i < pointsBuffers.length; ++i)
		{
			pointsBuffers[i] = new StringBuffer(5);
			levelBuffers[i] = new StringBuffer(2);
			// Points are padded to six digits and levels to two, so 420 shows as 000420 and level
			// 3 as 03; values already that long are left unchanged.
			formatPadded(pointsBuffers[i], highScores[i], 6);
			formatPadded(levelBuffers[i], highScoreLevels[i], 2);
		}

		panel = new Border();
		panel.center(screenWidth, screenHeight - selectImage.getHeight());
		needsRedraw = true;

		enableBackButton();

		System.gc();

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
		// Once drawn, needsRedraw stays false, so later paints draw nothing until it is set again.
		if (needsRedraw)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);

			panel.draw(g);
			int y = titleY;
			textBuffer.setLength(0);
			textBuffer.append(hiscoreLabel);
			colorFont.setColor(0xFF0000);
			// 1 = horizontally centred
			colorFont.drawAligned(g, textBuffer, screenWidth >> 1, y, 1);
			y += colorFont.getHeight() + 8;

			textBuffer.setLength(0);
			textBuffer.append(nameLabel);
			colorFont.setColor(0x6666FF);
			colorFont.draw(g, textBuffer, nameX, y);
			textBuffer.setLength(0);
			textBuffer.append(pointsLabel);
			colorFont.draw(g, textBuffer, pointsX, y);
			textBuffer.setLength(0);
			textBuffer.append(levelLabel);
			colorFont.draw(g, textBuffer, levelX, y);

			colorFont.setColor(0x91F37C);
			y += colorFont.getHeight() + rowGap;
			for (int i = 0; i < rowCount; ++i)
			{
				textBuffer.setLength(0);
				textBuffer.append(highScoreNames[i]);
				colorFont.draw(g, textBuffer, rowNameX, y);
				colorFont.draw(g, pointsBuffers[i], rowPointsX, y);
				colorFont.draw(g, levelBuffers[i], rowLevelX, y);
				y += colorFont.getHeight() + rowGap;
			}

			drawButtons(g);

			needsRedraw = false;
		}

	}

	/**
	 * Rebuilds buffer as the decimal value, inserting '0' at the front until it reaches padding
	 * characters.
	 */
	private void formatPadded(StringBuffer buffer, int value, int padding)
	{
		buffer.setLength(0);
		buffer.append(value);
		if (buffer.length() < padding)
		{
			int count = padding - buffer.length();
			for (int i = 0; i < count; ++i)
				buffer.insert(0, '0');
		}
	}

	public void keyPressed(int keyCode)
	{
		// right soft key
		if (keyCode == -7)
			goBack();
	}

	public void dispose()
	{
		for (int i = 0; i < pointsBuffers.length; ++i)
		{
			pointsBuffers[i] = null;
			levelBuffers[i] = null;
		}
		pointsBuffers = null;
		levelBuffers = null;
		textBuffer = null;
		panel = null;
		System.gc();
	}
}
