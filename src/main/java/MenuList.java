/*
 * Draws a bordered, centred menu with a title row and one row per label, and tracks a selected
 * entry that wraps around and skips disabled entries. layout computes every position once from the
 * font and screen size. render repaints the whole box only after invalidate; otherwise it redraws
 * the title and just the rows whose dirty flag was set by a selection or enabling change.
 */
import javax.microedition.lcdui.Graphics;

public class MenuList extends Border
{

	private final int padding = 4;

	private final int normalColor = 0x91F37C;
	private final int selectedColor = 0x6666FF;
	private final int titleColor = 0xFF0000;
	private final int disabledColor = 0xC0C0C0;

	private int titleWidth, titleX;

	private int itemsY;
	private int[] itemX, itemY;
	private int[] itemWidth;
	private boolean[] enabled;
	private boolean[] dirty;

	private boolean fullRedraw;

	private int selectedIndex;

	private int screenWidth, screenHeight;

	private BitmapFont font = null;

	private StringBuffer title = null;
	private StringBuffer[] itemLabels = null;

	public MenuList(BitmapFont font, String title, String[] labels, int screenWidth, int screenHeight)
	{
		this.font = font;

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		try
		{

			this.title = new StringBuffer(title);
			itemLabels = new StringBuffer[labels.length];
			for (int i = 0; i < labels.length; ++i)
				itemLabels[i] = new StringBuffer(labels[i]);

			itemWidth = new int[labels.length];
			itemX = new int[labels.length];
			itemY = new int[labels.length];

			enabled = new boolean[labels.length];
			dirty = new boolean[labels.length];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		selectedIndex = 0;
		layout();
	}

	public void layout()
	{
		// Height counts the title plus every item, each a font height plus padding, then a tile on
		// top and bottom and one more padding. With 7 items, font height 10 and tileSize 8 this
		// gives 8 * 14 + 16 + 4 = 132, later rounded down to 128.
		height = ((itemLabels.length + 1) * (font.getHeight() + padding)) + (tileSize << 1) + padding;
		top = (screenHeight - height) >> 1;

		int y = top + tileSize + padding;

		titleWidth = font.measure(title);
		titleX = (screenWidth - titleWidth) >> 1;

		itemsY = y;

		y += font.getHeight() + padding;

		int maxWidth = titleWidth;

		for (int i = 0; i < itemLabels.length; ++i)
		{
			itemWidth[i] = font.measure(itemLabels[i]);
			itemX[i] = (screenWidth - itemWidth[i]) >> 1;

			itemY[i] = y;

			// Every entry is re-enabled here, so after setItemText the caller must apply
			// setItemEnabled again.
			enabled[i] = true;

			y += font.getHeight() + padding;

			if (itemWidth[i] > maxWidth)
				maxWidth = itemWidth[i];
		}

		width = maxWidth + (tileSize << 1) + (padding << 1);
		// left and top are centred on the unrounded size, before width and height are cut down to
		// whole tiles.
		left = (screenWidth - width) >> 1;

		width = (width / tileSize) * tileSize;
		height = (height / tileSize) * tileSize;

		invalidate();
	}

	public void invalidate()
	{
		for (int i = 0; i < itemLabels.length; ++i)
			dirty[i] = true;
		fullRedraw = true;
	}

	public void setItemText(int index, String text)
	{
		itemLabels[index].setLength(0);
		itemLabels[index].append(text);
		layout();
	}

	public void setItemEnabled(int index, boolean value)
	{
		enabled[index] = value;
		dirty[index] = true;
	}

	public void selectPrevious()
	{
		boolean processed = false;
		dirty[selectedIndex] = true;
		// The loop steps until it lands on an enabled entry, wrapping from 0 to the last; at least
		// one entry must be enabled for it to end.
		while (!processed)
		{
			if (selectedIndex > 0)
				--selectedIndex;
			else
				selectedIndex = itemLabels.length - 1;
			if (enabled[selectedIndex])
				processed = true;
		}
		dirty[selectedIndex] = true;
	}

	public void selectNext()
	{
		boolean processed = false;
		dirty[selectedIndex] = true;
		while (!processed)
		{
			if (selectedIndex < (itemLabels.length - 1))
				++selectedIndex;
			else
				selectedIndex = 0;
			if (enabled[selectedIndex])
				processed = true;
		}
		dirty[selectedIndex] = true;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void render(Graphics g)
	{
		if (fullRedraw)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(left, top, width, height);
			draw(g);
			fullRedraw = false;
		}

		font.setColor(titleColor);
		font.draw(g, title, titleX, itemsY);

		for (int i = 0; i < itemLabels.length; ++i)
		{
			if (dirty[i])
			{
				if (i != selectedIndex)
					font.setColor(normalColor);
				else
					font.setColor(selectedColor);
				// The disabled colour overrides the selected one, and the row is cleared to white
				// first so the old glyphs are covered.
				if (!enabled[i])
					font.setColor(disabledColor);
				g.setColor(0xFFFFFF);
				g.fillRect(itemX[i], itemY[i], itemWidth[i], font.getHeight());
				font.draw(g, itemLabels[i], itemX[i], itemY[i]);

				dirty[i] = false;
			}
		}
	}
}
