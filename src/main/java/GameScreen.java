import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Main gameplay screen.
 *
 * <p>The game board is an 8x8 grid of tiles of five types. The player moves
 * a cursor, selects a tile and then swaps it with a neighbouring one. When
 * three or more tiles of one type form a horizontal or vertical line, the
 * line is cleared, the tiles above drop down and new tiles fall in from
 * above the board.</p>
 *
 * <p>Longer lines and lines cleared in the same cascade score more points.
 * Reaching a score threshold advances the level, which shortens the timer.
 * Clearing lines adds time; when the timer runs out the run ends. Practice
 * mode has neither timer nor levels.</p>
 */
public class GameScreen extends BaseScreen
{
	/** Menu shown when the run has ended (quit only). */
	private MenuList gameOverMenu = null;
	/** Menu shown when gameplay is paused (resume or quit). */
	private MenuList pauseMenu = null;
	/** Option label for the game-over menu. */
	private static String[] quitOptions = { "quit" };
	/** Option labels for the pause menu. */
	private static String[] pauseOptions = { "resume", "quit" };

	/** False when the run has ended and the game-over menu is shown. */
	private boolean running;
	/** Score required to advance one level. */
	private final int pointsPerLevel = 2000;
	/** Percent chance per update of starting a tile flash. */
	private final int flashChance = 6;
	/** Number of frames a flashing tile stays highlighted. */
	private final int flashLimit = 6;
	/** Column of the flashing tile. */
	private int flashCol;
	/** Row of the flashing tile. */
	private int flashRow;
	/** Frames left for the flash highlight. */
	private int flashCount;
	/** True while a tile flash is shown. */
	private boolean flashing;
	/** Display time of a score popup. */
	private final long popupDuration = 800;
	/** Display time of the level banner. */
	private final long levelBannerTime = 3500;
	/** Display time of the "start!" banner. */
	private final long startBannerTime = 1000;
	/** Timer length at the start of a run, before division by the difficulty. */
	private final long baseTimerDuration = 200000;
	/** The timer stops shrinking once it is no longer above this length. */
	private final long minTimerDuration = 5000;
	/** How much the timer shrinks per level, before division by the difficulty. */
	private final long timerStep = 2500;
	/** Current timer length; shrinks as the level rises. */
	private long timerDuration;

	/** Tile grid: board[row][col], each cell holds a SpriteMover. */
	private SpriteMover[][] board = null;
	/** Per column, the number of cleared cells still to be refilled. */
	private int[] columnCounts = null;
	/** Tile size in pixels (cellWidth x cellHeight). */
	private int cellWidth, cellHeight;
	/** Whole-board pixel size (boardWidth x boardHeight). */
	private int boardWidth, boardHeight;
	/** Centre of the board, where banners are shown. */
	private int bannerX, bannerY;

	/** PRNG used for new tiles and tile flashes. */
	private Random random = null;

	/** Which of the four frame images need redrawing. */
	private static boolean[] redrawFlags = null;
	/** Per-column dirty flags: which columns need the strip above the board redrawn. */
	private static boolean[] columnDirty = null;
	/** True when the score panel needs redrawing. */
	private static boolean scoreDirty;
	/** True when the level panel needs redrawing. */
	private static boolean levelDirty;

	/** Cursor position before its last move, in board pixels. */
	private int prevX, prevY;
	/** Left edge of the board on screen. */
	private final int boardX = 24;
	/** Cells per side of the board. */
	private final int gridSize = 8;      // 8x8 grid

	/** Position and size of the timer bar. */
	private final int panelX = 25;
	private final int panelY = 141;
	private final int timerWidth = 126;
	private final int timerHeight = 4;
	/** Position of the score text. */
	private final int scoreTextX = 58;
	private final int scoreTextY = 151;
	/** Score panel box. */
	private final int statusY = 150;
	private final int scoreBoxW = 69;
	private final int statusHeight = 12;
	/** Position of the level text. */
	private final int levelTextX = 126;
	private final int levelTextY = 151;

	/** Level panel box. */
	private final int levelBoxX = 100;
	private final int levelBoxY = 150;
	private final int levelBoxW = 51;
	private final int boxHeight = 12;

	/** Start sequence: 0 level banner, 1 "start!" banner, 2 timer running. */
	private int startPhase;
	/** Cursor position in board pixels. */
	private int cursorX;
	private int cursorY;

	/** Position of the first selected tile in board pixels. */
	private int pickX;
	private int pickY;
	/** True while a first tile is selected. */
	private boolean selecting;
	/** True while any tile is still moving; selection is ignored then. */
	private boolean tilesMoving;
	/** True while gameplay is suspended by the pause menu. */
	private boolean paused;
	/** True once the timer has run out. */
	private boolean gameOver;
	/** Practice mode: no timer and no levels. */
	private boolean practice;
	/** Keeps sound 2 from repeating until the next swap. */
	private boolean warned;
	/** Lines cleared in the current cascade; multiplies the points. */
	private int comboCount;
	/** Score at which the next level starts. */
	private int nextLevelScore;
	/** Column and row offsets for the four directions. */
	private final int[][] directions = {
		{0, -1},  // up (row-1)
		{0, 1},   // down (row+1)
		{-1, 0},  // left (column-1)
		{1, 0}    // right (column+1)
	};
	/** Maps direction index (0..3) to its opposite (1, 0, 3, 2). */
	private final int[] opposite = {1, 0, 3, 2};
	/** Scratch buffer for run lengths in the four directions. */
	private static int[] sideCounts = {0, 0, 0, 0};
	/** Shared buffer for text being drawn. */
	private StringBuffer textBuffer = null;
	/** Countdown bar; not created in practice mode. */
	private TimerBar timerBar = null;
	/** Banner and score popup. */
	private TextPopup popup = null;
	/** True while the popup is on screen. */
	private boolean bannerActive;
	private static StringBuffer levelPrefix = new StringBuffer("level ");
	private static StringBuffer levelShortPrefix = new StringBuffer("lv ");
	private static StringBuffer pointsSuffix = new StringBuffer("pt");
	private static StringBuffer startText = new StringBuffer("start!");
	private static StringBuffer practiceText = new StringBuffer("practice");
	private static StringBuffer placeholderText = new StringBuffer("xxx");

	/** Top-left positions of the four frame images. */
	private static final int[][] imagePositions = {{10, 0}, {152, 0}, {10, 136}, {10, 149}};  // image top-left coords

	public void init(SmallFacesMidlet midlet, BaseScreen prev)
	{
		super.midlet = midlet;
		super.previousScreen = prev;
		super.phase = 1;
		enableBackButton();
		enableSelectButton();

		gameOverMenu = new MenuList(BaseScreen.colorFont, "game over", quitOptions, screenWidth, screenHeight);
		pauseMenu = new MenuList(BaseScreen.colorFont, "pause", pauseOptions, screenWidth, screenHeight);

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
		if (running)
		{
			if (paused)
			{
				pauseMenu.render(g);
			}
			else if (gameOver)
			{
				// This branch runs on one paint only: running becomes false, so later paints show
				// the game-over menu.
				playSound(4);
				if (insertScore(null, false))
				{
					NameEntryScreen ns = new NameEntryScreen();
					ns.init(midlet, this);
					Display.getDisplay(midlet).setCurrent(ns);
				}
				running = false;
				// Clearing the saved board keeps a finished run from being restored.
				hasSavedBoard = false;
			}
			else
			{
				// Game logic advances once per paint, so its speed follows the repaint rate.
				updateGame();
				drawBoard(g);
			}
		}
		else
		{
			gameOverMenu.render(g);
		}

		drawButtons(g);
	}

	/**
	 * Canvas calls showNotify when the screen becomes visible again, so everything is redrawn.
	 */
	public void showNotify() { markAllDirty(); }

	public void keyPressed(int key)
	{
		if (paused)
		{
			switch (key)
			{
				case -1:  // up
				case Canvas.KEY_NUM2:
					playSound(3);
					pauseMenu.selectPrevious();
					break;

				case -2:  // down
				case Canvas.KEY_NUM8:
					playSound(3);
					pauseMenu.selectNext();
					break;

				case -7:  // right soft key
					playSound(3);
					markDirty(pauseMenu.getLeft(), pauseMenu.getTop(), pauseMenu.getWidth(), pauseMenu.getHeight());
					resume();
					break;

				case -6:  // left soft key
				case -5:  // fire
				case Canvas.KEY_NUM5:
					if (pauseMenu.getSelectedIndex() == 0)
					{
						playSound(3);
						markDirty(pauseMenu.getLeft(), pauseMenu.getTop(), pauseMenu.getWidth(), pauseMenu.getHeight());
						resume();
					}
					else
					{
						goBack();
					}
					break;
			}
		}
		else if (!running)
		{
			// Once the run has ended, any key leaves the screen.
			goBack();
		}
		else
		{
			switch (key)
			{
				case -7:  // right soft key
					goBack();
					break;

				case -6:  // left soft key
				case -5:  // fire
				case Canvas.KEY_NUM5:
					if (!gameOver)
					{
						toggleSelect();
					}
					break;

				case Canvas.KEY_NUM0:
					playSound(3);
					pause();
					pauseMenu.invalidate();
					break;

				default:
					if (!gameOver)
					{
						moveCursor(key);
					}
					break;
			}
		}
	}

	public void dispose()
	{
		releaseResources();
		pauseMenu = null;
		gameOverMenu = null;
		System.gc();
	}

	public void goBack()
	{
		if (running)
		{
			// Only a running game is saved; saveState itself skips practice mode.
			saveState();
		}
		Display.getDisplay(midlet).setCurrent(previousScreen);
	}

	public void startGame(boolean practiceMode, boolean loadState)
	{
		random = new Random(System.currentTimeMillis());
		redrawFlags = new boolean[4];
		columnDirty = new boolean[gridSize];
		cellWidth = BaseScreen.tiles[0].getWidth();
		cellHeight = BaseScreen.tiles[0].getHeight();
		boardWidth = cellWidth * gridSize;
		boardHeight = cellHeight * gridSize;

		cursorX = prevX = cellWidth * 4;
		cursorY = prevY = cellHeight * 4;
		bannerX = (boardWidth >> 1) + boardX;
		bannerY = (boardHeight >> 1) + 8;
		selecting = false;
		paused = false;
		gameOver = false;
		tilesMoving = true;
		warned = false;
		flashCount = 0;
		flashRow = flashCol = 0;
		flashing = false;
		score = 0;
		comboCount = 0;
		level = 1;
		nextLevelScore = pointsPerLevel;

		initBoard();
		// initialize timer bar
		timerDuration = baseTimerDuration / difficulty;
		practice = practiceMode;
		if (!practiceMode)
		{
			timerBar = new TimerBar(timerDuration, timerWidth, timerHeight);
			// The timer stays paused through the opening banners until updateGame resumes it.
			timerBar.pause();
			timerBar.setDirty(true);
		}
		if (loadState)
		{
			// restoreState must follow initBoard and the timer bar's creation, since it overwrites
			// the fresh board and resets the timer bar.
			restoreState();
		}

		textBuffer = new StringBuffer(15);

		// show practice mode or level 1 banner at start
		textBuffer.setLength(0);
		// The banner is built after restoreState, so a restored run shows its saved level.
		if (!practiceMode)
		{
			textBuffer.append((Object) levelPrefix);
			textBuffer.append(level);
		}
		else
		{
			textBuffer.append((Object) practiceText);
		}
		popup = new TextPopup(BaseScreen.colorFont, textBuffer, levelBannerTime, true, bannerX, bannerY);
		playSound(0);
		bannerActive = true;

		startPhase = 0;
		markAllDirty();
		running = true;
		System.gc();
	}

	private void initBoard()
	{
		random.setSeed(System.currentTimeMillis());
		board = new SpriteMover[gridSize][];
		for (int r = 0; r < gridSize; r++)
		{
			board[r] = new SpriteMover[gridSize];
			for (int c = 0; c < gridSize; c++)
			{
				board[r][c] = new SpriteMover();
			}
		}
		columnCounts = new int[gridSize];
		for (int c = 0; c < gridSize; c++)
		{
			// Every cell counts as cleared, so the following fillBoard fills the whole board with
			// falling tiles.
			columnCounts[c] = gridSize;
		}
		fillBoard();
	}

	public void markAllDirty()
	{
		for (int c = 0; c < gridSize; c++)
		{
			columnDirty[c] = true;
			for (int r = 0; r < gridSize; r++)
			{
				board[r][c].dirty = true;
			}
		}
		// mark all frame images dirty
		for (int i = 0; i < 4; i++)
		{
			redrawFlags[i] = true;
		}
		scoreDirty = true;
		levelDirty = true;
	}

	public void markDirty(int x, int y, int w, int h)
	{
		// 8 is the board's top edge and boardX its left edge. With cellWidth 16, x 30 and w 20
		// start in column 0; endCol is 20 / 16 + 1 = 2, plus 1 for the partial cell, so columns
		// 0..2 are marked. Cells outside the grid are skipped below.
		int startCol = (x - boardX) / cellWidth;
		int startRow = (y - 8) / cellHeight;
		int endCol = w / cellWidth + 1;
		int endRow = h / cellHeight + 1;

		int sx = x + w;
		// A rectangle reaching left of the board also dirties the left frame image; one reaching
		// past x 152 dirties the right one.
		if (x < boardX && sx > 0)
		{
			redrawFlags[0] = true;
		}
		if (sx > imagePositions[1][0] && x < screenWidth)
		{
			redrawFlags[1] = true;
		}
		if (w % cellWidth != 0)
		{
			endCol++;
		}
		if (h % cellHeight != 0)
		{
			endRow++;
		}

		for (int r = startRow; r < startRow + endRow; r++)
		{
			for (int c = startCol; c < startCol + endCol; c++)
			{
				if (r >= 0 && r < gridSize && c >= 0 && c < gridSize)
				{
					board[r][c].dirty = true;
				}
			}
		}
	}

	public void drawBoard(Graphics g)
	{
		if (prevX != cursorX || prevY != cursorY)
		{
			// mark the area the cursor covered at its previous position
			int prevCol = prevX / cellWidth;
			int prevRow = prevY / cellHeight;
			if (prevCol == 7)
			{
				redrawFlags[1] = true;
			}  // right frame image
			else
			{
				board[prevRow][prevCol + 1].dirty = true;
			}  // tile to the right
			if (prevRow == 7)
			{
				redrawFlags[2] = true;  // bottom frame image
				if (!practice)
				{
					timerBar.setDirty(true);
				}
			}
			else
			{
				board[prevRow + 1][prevCol].dirty = true;
			}  // tile directly below
			if (prevCol < 7 && prevRow < 7)
			{
				board[prevRow + 1][prevCol + 1].dirty = true;
			}  // tile to the bottom-right
			board[prevRow][prevCol].dirty = true;
			prevX = cursorX;
			prevY = cursorY;
		}

		// step 1: frame images that need redrawing
		if (redrawFlags[0])
		{
			g.drawImage(BaseScreen.uiImages[0], imagePositions[0][0], imagePositions[0][1], Graphics.TOP | Graphics.LEFT);
			redrawFlags[0] = false;
		}
		if (redrawFlags[1])
		{
			g.drawImage(BaseScreen.uiImages[1], imagePositions[1][0], imagePositions[1][1], Graphics.TOP | Graphics.LEFT);
			redrawFlags[1] = false;
		}
		if (redrawFlags[2])
		{
			g.drawImage(BaseScreen.uiImages[2], imagePositions[2][0], imagePositions[2][1], Graphics.TOP | Graphics.LEFT);
			redrawFlags[2] = false;
		}
		if (redrawFlags[3])
		{
			g.drawImage(BaseScreen.uiImages[3], imagePositions[3][0], imagePositions[3][1], Graphics.TOP | Graphics.LEFT);
			redrawFlags[3] = false;
		}

		// step 1.5: background behind moving tiles; tiles still above the board mark their column
		int wallCol = boardX;
		int wallRow = 8;
		for (int r = 0; r < gridSize; r++)
		{
			wallCol = boardX;
			for (int c = 0; c < gridSize; c++)
			{
				if (board[r][c].direction != -1)
				{
					if (board[r][c].y < 8)
					{
						columnDirty[c] = true;
					}
					g.drawImage(BaseScreen.wallImage, wallCol, wallRow, Graphics.TOP | Graphics.LEFT);
				}
				wallCol += cellWidth;
			}
			wallRow += cellHeight;
		}
		// background of the strip above the board for each marked column
		wallCol = boardX;
		for (int c = 0; c < gridSize; c++)
		{
			if (columnDirty[c])
			{
				// The strip is one cell tall and sits directly above the board, where new tiles
				// enter.
				g.drawImage(BaseScreen.wallImage, wallCol, 8 - cellHeight, Graphics.TOP | Graphics.LEFT);
				columnDirty[c] = false;
			}
			wallCol += cellWidth;
		}

		// step 2: tiles (resting tiles only when dirty, moving tiles every frame)
		int tileRow = 8;
		for (int r = 0; r < gridSize; r++)
		{
			int tileCol = boardX;
			for (int c = 0; c < gridSize; c++)
			{
				switch (board[r][c].direction)
				{
					case -1:  // resting tile: flash highlight or redraw when dirty
						if (flashing && flashCol == c && flashRow == r)
						{
							if (flashCount > 0)
							{
								g.drawImage(BaseScreen.rotatedTiles[board[r][c].type], tileCol, tileRow,
									Graphics.TOP | Graphics.LEFT);
								flashCount--;
								board[r][c].dirty = false;
							}
							else
							{
								flashing = false;
								// Marking the cell dirty makes the next frame draw its normal
								// image over the highlight.
								board[r][c].dirty = true;  // next frame clears the flash
							}
						}
						else if (board[r][c].type != -1 && board[r][c].dirty)
						{
							g.drawImage(BaseScreen.tiles[board[r][c].type], tileCol, tileRow, Graphics.TOP | Graphics.LEFT);
							board[r][c].dirty = false;
						}
						break;
					case 4:  // falling tile
						g.drawImage(BaseScreen.flippedTiles[board[r][c].type], board[r][c].x + boardX, board[r][c].y + 8,
							Graphics.TOP | Graphics.LEFT);
						break;
					default:  // tile moving in a swap
						g.drawImage(BaseScreen.tiles[board[r][c].type], board[r][c].x + boardX, board[r][c].y + 8, Graphics.TOP | Graphics.LEFT);
						break;
				}
				tileCol += cellWidth;
			}
			tileRow += cellHeight;
		}

		// step 3: score and level panels (clear only the changed box before redrawing)
		if (scoreDirty)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(panelX, statusY, scoreBoxW, statusHeight);
			textBuffer.setLength(0);
			textBuffer.append(score);
			textBuffer.append((Object) pointsSuffix);
			BaseScreen.colorFont.setColor(0x91F37C);
			BaseScreen.colorFont.drawAligned(g, textBuffer, scoreTextX, scoreTextY, 1);
			scoreDirty = false;
		}

		if (levelDirty)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(levelBoxX, levelBoxY, levelBoxW, boxHeight);
			textBuffer.setLength(0);
			if (practice)
			{
				textBuffer.append((Object) placeholderText);
			}
			else
			{
				textBuffer.append((Object) levelShortPrefix);
				textBuffer.append(level);
			}
			BaseScreen.colorFont.setColor(0x91F37C);
			BaseScreen.colorFont.drawAligned(g, textBuffer, levelTextX, levelTextY, 1);
			levelDirty = false;
		}

		// step 4: timer bar (not in practice mode)
		if (!practice)
		{
			timerBar.draw(g, panelX, panelY);
		}

		// step 5: marker on the selected tile
		if (selecting)
		{
			g.drawImage(BaseScreen.selOnImage, pickX + boardX, pickY + 8, Graphics.TOP | Graphics.LEFT);
		}

		// step 6: cursor
		g.drawImage(BaseScreen.selOffImage, cursorX + (cellWidth >> 1) + boardX, cursorY + (cellHeight >> 1) + 8, Graphics.TOP | Graphics.LEFT);

		// step 7: popup (banners and scores)
		if (bannerActive)
		{
			if (popup.isExpired())
			{
				// Everything is redrawn when the popup expires so the area it covered is
				// repainted.
				markAllDirty();
				bannerActive = false;
			}
			else
			{
				popup.setDirty(true);
				popup.render(g);
			}
		}
	}

	public void toggleSelect()
	{
		if (tilesMoving)
		{
			return;
		}  // ignore while tiles are moving
		if (selecting)
		{
			// swap with the currently selected piece
			int col1 = cursorX / cellWidth;
			int row1 = cursorY / cellHeight;
			int col2 = pickX / cellWidth;
			int row2 = pickY / cellHeight;

			swapTiles(col1, row1, col2, row2);
			selecting = false;
			warned = false;
			board[row2][col2].dirty = true;
		}
		else
		{
			// remember the first tile
			pickX = cursorX;
			pickY = cursorY;
			selecting = true;
		}
	}

	public void swapTiles(int col1, int row1, int col2, int row2)
	{
		// only swap if pieces are adjacent
		int dir = findDirection(col1, row1, col2, row2);
		if (dir != -1)
		{
			// exchange tile types
			short tmp = board[row1][col1].type;
			board[row1][col1].type = board[row2][col2].type;
			board[row2][col2].type = tmp;

			// animate both tiles into each other's place
			board[row1][col1].setupFrom((short) dir, (short) pickX, (short) pickY, (short) cursorX, (short) cursorY, (short) 2);
			board[row2][col2].setupFrom((short) opposite[dir], (short) cursorX, (short) cursorY, (short) pickX, (short) pickY, (short) 2);

			playSound(1);
			// The second check runs only if the first finds no line.
			if (!(checkLine(board[row1][col1].type, col1, row1) || checkLine(board[row2][col2].type, col2, row2)))
			{  // no lines formed, swap back
				board[row1][col1].queueReturn(board[row2][col2].type);
				board[row2][col2].queueReturn(board[row1][col1].type);
			}
		}
	}

	// counts tiles of the given type next to the cell in all four directions;
	// returns true if they form a vertical or horizontal line of 3 or more with the cell
	private boolean checkLine(int type, int col, int row)
	{
		for (int k = 0; k < 4; k++)
		{
			// Writes into the shared static sideCounts, so any values scoreMatch left there are
			// overwritten.
			sideCounts[k] = countRun(k, type, col, row);
		}
		// A line needs the two opposite counts plus the cell itself to reach 3, for example 1 up
		// and 1 down gives 1 + 1 + 1 = 3.
		return (sideCounts[0] + sideCounts[1] + 1) >= 3 || (sideCounts[2] + sideCounts[3] + 1) >= 3;
	}

	// counts consecutive tiles of the given type next to the cell in one direction
	private int countRun(int dir, int type, int col, int row)
	{
		int count = 0;
		boolean done = false;
		int sx = col;
		int sy = row;
		// start at the neighbouring cell
		sx = sx + directions[dir][0];
		sy = sy + directions[dir][1];
		do
		{
			// Stops at the board edge or at the first tile of another type; the start cell itself
			// is never counted.
			if (sx < 0 || sx >= gridSize || sy < 0 || sy >= gridSize)
			{
				done = true;
			}
			else if (board[sy][sx].type != type)
			{
				done = true;
			}
			else
			{
				count++;
				sx = sx + directions[dir][0];
				sy = sy + directions[dir][1];
			}
		} while (!done);
		return count;
	}

	// checks the tiles with scoreMatch and stops at the first one that completes a line
	private boolean findMatches()
	{
		boolean chainFound = false;
		for (int i = 0; i < gridSize; i++)
		{
			columnCounts[i] = 0;
		}
		// Stops at the first cell that scores; other lines are found when the tiles moved by this
		// clear land.
		for (int c = 0; c < gridSize && !chainFound; c++)
		{
			columnCounts[c] = 0;
			for (int r = 0; r < gridSize && !chainFound; r++)
			{
				if (scoreMatch(r, c))
				{
					if (comboCount >= 1)
					{
						playTone(comboCount);
					}
					chainFound = true;
				}
			}
		}
		return chainFound;
	}

	// checks vertical and horizontal directions for 3+ matches, clears them, and tallies points
	private boolean scoreMatch(int col, int row)
	{
		int points = 0;
		boolean matched = false;

		if (board[row][col].type == -1)
		{
			return false;
		}  // empty cell, nothing to match

		// Run lengths are counted on the board as it stands, since a clear or swap may have changed
		// a tile's neighbours since it landed; a tile still moving counts none.
		for (int k = 0; k < 4; k++)
		{
			if (board[row][col].direction == -1)
			{
				sideCounts[k] = countRun(k, board[row][col].type, col, row);
			}
			else
			{
				sideCounts[k] = 0;
			}
		}

		// vertical match (up + center + down)
		int textCenterX = 0;
		int textCenterY = 0;
		int matchCount = (sideCounts[0] + sideCounts[1]) + 1;
		if (matchCount >= 3)
		{
			int startRow = row - sideCounts[0];
			int endRow = row + sideCounts[1];
			textCenterX = (col * cellWidth) + (cellWidth >> 1) + boardX;
			textCenterY = (((endRow * cellHeight) + (startRow * cellHeight)) >> 1) + (cellHeight >> 1) + 8;
			collapseColumn(col, startRow, endRow);
			comboCount++;
			// Points rise with cascade depth and line length. At difficulty 3 the factor (3 + 1) >> 1
			// is 2, so a first line of 3 gives 1 * 3 * 2 = 6, which becomes 60 below.
			points += (comboCount * matchCount) * ((difficulty + 1) >> 1);
			matched = true;
		}

		// horizontal match (left + center + right)
		matchCount = (sideCounts[2] + sideCounts[3]) + 1;
		if (matchCount >= 3)
		{
			int startCol = col - sideCounts[2];
			int endCol = col + sideCounts[3];
			textCenterX = (((endCol * cellWidth) + (startCol * cellWidth)) >> 1) + (cellWidth >> 1) + boardX;
			textCenterY = (row * cellHeight + (cellHeight >> 1)) + 8;
			// A horizontal line clears one cell in each of its columns, each column collapsing on
			// its own; the centre column was already collapsed if a vertical line crossed it.
			for (int c = startCol; c <= endCol; c++)
			{
				if (c != col || !matched)
				{
					collapseColumn(c, row, row);
				}
			}
			comboCount++;
			points += (comboCount * matchCount) * ((difficulty + 1) >> 1);
			matched = true;
		}

		if (points > 0)
		{
			points = points * 10;
			score += points;
			scoreDirty = true;
			if (!practice)
			{
				// The timer gains 100 units per point, so 60 points add 6000.
				timerBar.refill(points * 100);
			}
			if (bannerActive)
			{
				// The old popup area is marked dirty before the popup moves, so no trace of it
				// stays on screen.
				markDirty(popup.getLeft(), popup.getTop(), popup.getWidth(), popup.getHeight());
			}
			textBuffer.setLength(0);
			textBuffer.append(points);
			popup.update(textBuffer, BaseScreen.solidFont, false, textCenterX, textCenterY);
			popup.start(popupDuration);
			bannerActive = true;
		}

		return matched;
	}

	// clears rows startRow..endRow of a column, lets the tiles above drop into the gap
	// and empties the cells at the top
	private void collapseColumn(int col, int startRow, int endRow)
	{
		int diff = endRow - startRow + 1;
		// count the cleared tiles that have to be refilled
		for (int r = startRow; r <= endRow; r++)
		{
			// Cells already empty (-1) are not counted, so fillBoard refills only cells that lost
			// a tile.
			if (board[r][col].type != -1)
			{
				columnCounts[col]++;
			}
		}
		// move remaining tiles down
		for (int r = startRow - 1; r >= 0; r--)
		{
			// Rows are walked from just above the gap upward, so each source row is read before
			// anything is written over it; the target row r + diff is always below r. Each moved
			// tile becomes a falling tile (direction 4) that animates from its old row down diff
			// rows.
			board[r + diff][col].setup(board[r][col].type, (short) 4, (short) (col*cellWidth), (short) (r*cellHeight),
				(short) (col*cellWidth), (short) ((r + diff)*cellHeight), (short) 1);
		}
		// reset freed space at the top
		for (int i = 0; i < diff; i++)
		{
			// The top diff cells are reset only after the move, because the loop above still reads
			// them as sources.
			board[i][col].reset();
		}
	}

	public void updateGame()
	{
		int landed = 0;
		if (startPhase != 2)
		{
			// The "start!" banner and the timer wait until the opening drop of tiles has settled
			// and the level banner has expired.
			if (!tilesMoving)
			{
				if (!practice)
				{
					if (popup.isExpired())
					{
						// after the level banner show "start!", then start the timer
						if (startPhase == 0)
						{
							startPhase = 1;
							popup.update(startText, BaseScreen.colorFont, true, bannerX, bannerY);
							popup.start(startBannerTime);
							bannerActive = true;
						}
						else
						{
							startPhase = 2;
							timerBar.resume();
						}
					}
				}
			}
		}
		// handle random flashing tile selection (independent of player actions)
		if (!flashing && ((random.nextInt() >>> 1) % 100) < flashChance)
		{
			int i = 0;
			boolean exit = false;
			flashCount = flashLimit;
			do
			{// try random cells until one with a resting tile is found, giving up after a few tries
				flashCol = (random.nextInt() >>> 1) % gridSize;
				flashRow = (random.nextInt() >>> 1) % gridSize;
				// At most 12 cells are drawn; if the loop gives up, the flash is dropped even if
				// the last cell drawn was resting.
				if (i++ > 10)
				{
					exit = true;
				}
			} while (board[flashRow][flashCol].direction != -1 && !exit);
			flashing = !exit;
		}

		// Game over is checked before tiles are stepped, so the board stops on the frame the timer
		// empties.
		if (!practice && timerBar.isEmpty())
		{
			gameOver = true;
		}  // timer ran out: game over
		else
		{
			if (!tilesMoving)
			{
				// tilesMoving still holds last frame's result here, so the cascade count is cleared
				// only after a frame with no moving tile.
				comboCount = 0;
			}  // all tiles have settled: the cascade is over

			// check for score threshold and advance level
			if (score >= nextLevelScore && !practice)
			{
				if (bannerActive)
				{
					markDirty(popup.getLeft(), popup.getTop(), popup.getWidth(), popup.getHeight());
				}
				level++;
				levelDirty = true;
				// Thresholds grow linearly: level 2 at 2000, level 3 at 4000, level 4 at 6000.
				nextLevelScore = pointsPerLevel * level;
				// shorten the timer until it reaches the minimum
				if (timerDuration > minTimerDuration)
				{
					// At difficulty 3 the step is 2500 / 3 = 833 by integer division; the length can
					// end below minTimerDuration by less than one step.
					timerDuration -= timerStep / difficulty;
					timerBar.reset(timerDuration);
				}
				textBuffer.setLength(0);
				textBuffer.append((Object) levelPrefix);
				textBuffer.append(level);
				popup.update(textBuffer, BaseScreen.colorFont, true, bannerX, bannerY);
				popup.start(levelBannerTime);
				bannerActive = true;
			}
			tilesMoving = false;
			// step all tiles in the 2D board
			for (int r = 0; r < gridSize; r++)
			{
				for (int c = 0; c < gridSize; c++)
				{
					if (board[r][c].direction != -1)
					{
						if (board[r][c].isAtLimit())
						{
							if (board[r][c].advance())
							{
								landed = 1;
							}
							else if (!warned)
							{
								// Sound 2 plays once per swap; toggleSelect clears warned on the
								// next swap.
								playSound(2);
								warned = true;
							}
						}
						else
						{
							board[r][c].step();
						}
						tilesMoving = true;  // a tile is still moving
					}
				}
			}

			// when a tile has landed, look for lines and refill the board
			if (landed == 1 && findMatches())
			{
				fillBoard();
			}
		}
	}

	// drops new random tiles into the emptied top cells of each column,
	// choosing types that do not form a line right away
	private void fillBoard()
	{
		for (int c = 0; c < gridSize; c++)
		{
			for (int r = 0; r < columnCounts[c] && r < gridSize; r++)
			{
				int type;
				do
				{
					// >>> 1 clears the sign bit, so the remainder is always 0..4, one of the five
					// tile types.
					type = (random.nextInt() >>> 1) % 5;
				} while (checkLine(type, c, r));
				// Start y is negative, so new tiles begin above the board and fall in; the
				// cellHeight + 10 spacing staggers them. With 3 cells to refill and cellHeight 16
				// they start at -78, -52 and -26 and end in rows 0, 1 and 2.
				board[r][c].setup((short) type, (short) 4, (short) (c*cellWidth), (short) ((r - columnCounts[c])*(cellHeight + 10)),
					(short) (c*cellWidth), (short) (r*cellHeight), (short) 1);
			}
			// Cleared once the column is refilled; collapseColumn adds to it again on the next
			// clear.
			columnCounts[c] = 0;
		}
	}

	private int findDirection(int col1, int row1, int col2, int row2)
	{
		int dirIdx = -1;
		int k = 0;
		while (k < 4 && dirIdx == -1)
		{
			// the direction that leads from the second cell to the first
			int dx = col2 + directions[k][0];
			int dy = row2 + directions[k][1];
			if (col1 == dx && row1 == dy)
			{
				dirIdx = k;
			}
			k++;
		}
		return dirIdx;
	}

	public void moveCursor(int keyCode)
	{
		// The old position lets drawBoard erase the cursor's previous image.
		prevX = cursorX;
		prevY = cursorY;
		switch (keyCode)
		{
			case Canvas.KEY_NUM1:
			{
				// Diagonal keys move only when both axes can move; at an edge the cursor stays
				// put.
				if (cursorY > 0 && cursorX > 0)
				{
					cursorY -= cellHeight;
					cursorX -= cellWidth;
				}
				break;
			}

			case -1:  // up
			case Canvas.KEY_NUM2:
			{
				if (cursorY > 0)
				{
					cursorY -= cellHeight;
				}
				break;
			}

			case Canvas.KEY_NUM3:
			{
				if (cursorY > 0 && cursorX < boardWidth - cellWidth)
				{
					cursorY -= cellHeight;
					cursorX += cellWidth;
				}
				break;
			}

			case -3:  // left
			case Canvas.KEY_NUM4:
			{
				if (cursorX > 0)
				{
					cursorX -= cellWidth;
				}
				break;
			}

			case -4:  // right
			case Canvas.KEY_NUM6:
			{
				if (cursorX < boardWidth - cellWidth)
				{
					cursorX += cellWidth;
				}
				break;
			}

			case Canvas.KEY_NUM7:
			{
				if (cursorY < boardHeight - cellHeight && cursorX > 0)
				{
					cursorY += cellHeight;
					cursorX -= cellWidth;
				}
				break;
			}

			case -2:  // down
			case Canvas.KEY_NUM8:
			{
				if (cursorY < boardHeight - cellHeight)
				{
					cursorY += cellHeight;
				}
				break;
			}

			case Canvas.KEY_NUM9:
			{
				if (cursorY < boardHeight - cellHeight && cursorX < boardWidth - cellWidth)
				{
					cursorY += cellHeight;
					cursorX += cellWidth;
				}
				break;
			}
		}
	}

	public void pause()
	{
		paused = true;
		if (!practice)
		{
			timerBar.pause();
		}
	}

	public void resume()
	{
		paused = false;
		if (!practice)
		{
			timerBar.resume();
		}
	}

	public void saveState()
	{
		if (!practice)
		{
			for (int r = 0; r < gridSize; r++)
			{
				for (int c = 0; c < gridSize; c++)
				{
					savedBoard[r][c] = board[r][c].type;
				}
			}
			hasSavedBoard = true;
			savedLevel = level;
			savedScore = score;
			savedNextLevelScore = nextLevelScore;
			savedTimerDuration = timerBar.getDuration();
			savedTimerValue = timerBar.getValue();
		}
	}

	public void restoreState()
	{
		if (hasSavedBoard)
		{
			for (int r = 0; r < gridSize; r++)
			{
				for (int c = 0; c < gridSize; c++)
				{
					board[r][c].reset();
					board[r][c].type = (short) savedBoard[r][c];
				}
			}
			level = savedLevel;
			score = savedScore;
			nextLevelScore = savedNextLevelScore;
			timerDuration = savedTimerDuration;
			timerBar.reset(timerDuration);
			timerBar.setValue(savedTimerValue);
		}
	}

	private void releaseResources()
	{
		for (int i = 0; i < gridSize; i++)
		{
			board[i] = null;
		}
		board = null;
		textBuffer = null;
		timerBar = null;
		popup = null;
		random = null;
	}
}
