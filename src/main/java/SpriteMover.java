public class SpriteMover
{

	// Reverse of each of the four directions
	public static final short[] OPPOSITE =
	{
	      1, 0, 3, 2
	};

	/** Tile type 0..4, or -1 for an empty cell. */
	public short type;

	/**
	 * Direction codes as used by step: 0 decreases y, 1 and 4 increase y, 2 decreases x, 3
	 * increases x. -1 means idle.
	 */
	public short direction;
	public short queuedType;
	public short pendingDirection;
	public short x;
	public short y;
	public short startX;
	public short startY;
	public short xLimit;
	public short yLimit;
	public short speed;
	public boolean dirty;

	public SpriteMover()
	{
		reset();
	}

	public void reset()
	{
		type = -1;

		direction = -1;
		pendingDirection = -1;
		speed = 0;
		x = y = xLimit = yLimit = 0;
		startX = startY = 0;
		dirty = true;
	}

	public boolean isAtLimit()
	{
		boolean ret = false;

		if (direction != -1)
			if ((x == xLimit) && (y == yLimit))
				ret = true;

		return ret;
	}

	/**
	 * Returns true only when no move is pending, and the mover then stops. Otherwise it either
	 * starts the move back to the start point or finishes it.
	 */
	public boolean advance()
	{
		boolean limit = false;

		switch (pendingDirection)
		{
		case -1:
			direction = -1;
			speed = 0;
			xLimit = yLimit = 0;
			limit = true;
			break;

		// Finishing the return move makes the queued type the tile's type.
		case 5: // returning move finished
			direction = -1;
			pendingDirection = -1;
			speed = 0;
			xLimit = yLimit = 0;
			type = queuedType;
			break;

		default:
			direction = pendingDirection;
			pendingDirection = 5;

			// Snaps to the limit so the return move starts exactly at the end point. The start
			// point becomes the new limit.
			x = xLimit;
			y = yLimit;

			xLimit = startX;
			yLimit = startY;

			speed = 1;

			break;
		}

		return limit;
	}

	/**
	 * Queues the move back to the start point, after which the tile takes the given type. Ignored
	 * when idle or moving in direction 4, so that move cannot be reversed.
	 */
	public void queueReturn(short type)
	{
		if (this.direction != -1)
			if (this.direction != 4)
			{
				pendingDirection = OPPOSITE[this.direction];
				queuedType = type;
			}
	}

	public void step()
	{
		switch (direction)
		{
		case 0:
			y = (short)(y - speed);
			if (y < yLimit)
				y = yLimit;
			break;
		case 1:
		case 4:
			y = (short)(y + speed);
			if (y > yLimit)
				y = yLimit;
			break;
		case 2:
			x = (short)(x - speed);
			if (x < xLimit)
				x = xLimit;
			break;
		case 3:
			x = (short)(x + speed);
			if (x > xLimit)
				x = xLimit;
			break;
		}
		// Speed grows by 1 per step up to 10. From speed 1, four steps cover 1+2+3+4 = 10 px, and
		// the position is clamped at the limit.
		if (speed < 10)
			++speed;

		dirty = true;
	}

	public void setup(short type, short direction, short x, short y, short xLimit, short yLimit, short speed)
	{
		this.type = type;

		this.direction = direction;
		this.x = x;
		this.y = y;
		this.xLimit = xLimit;
		this.yLimit = yLimit;
		this.speed = speed;

		this.pendingDirection = -1;

		// The start point is kept as the target of the later return move.
		this.startX = x;
		this.startY = y;

		dirty = true;
	}

	public void setupFrom(short direction, short x, short y, short xLimit, short yLimit, short speed)
	{
		setup(type, direction, x, y, xLimit, yLimit, speed);
	}
}
