package unnamed;

// The pointer events the canvas receives, kept until the frame reads them:
// each is an id, a type (1 down, 2 move, 3 up) and the canvas x and y, read in that order.
// Filtered, a move that follows a move still waiting replaces it.
public class Events
{
	private static final int[] queue = new int[4 * 64];
	private static int head;
	private static int tail;
	private static int last = -1;
	private static boolean enabled;
	private static boolean filtered;

	public static synchronized void setEnabled(boolean enabled)
	{
		Events.enabled = enabled;
	}

	public static synchronized void setFiltered(boolean filtered)
	{
		Events.filtered = filtered;
	}

	static synchronized void add(int type, int x, int y)
	{
		if (!enabled)
		{
			return;
		}
		if (filtered && type == 2 && last >= 0 && queue[last + 1] == 2)
		{
			queue[last + 2] = x;
			queue[last + 3] = y;
			return;
		}
		if ((tail + 4) % queue.length == head)
		{
			return;
		}
		last = tail;
		queue[tail] = 0;
		queue[tail + 1] = type;
		queue[tail + 2] = x;
		queue[tail + 3] = y;
		tail = (tail + 4) % queue.length;
	}

	public static synchronized boolean hasNext()
	{
		return head != tail;
	}

	private static synchronized int next()
	{
		int value = queue[head];
		head = (head + 1) % queue.length;
		if (head == tail)
		{
			last = -1;
		}
		return value;
	}

	public static byte nextId()
	{
		return (byte) next();
	}

	public static int nextType()
	{
		return next();
	}

	public static int nextX()
	{
		return next();
	}

	public static int nextY()
	{
		return next();
	}
}
