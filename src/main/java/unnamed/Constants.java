package unnamed;

// Shared services of the game: the random numbers.
public class Constants
{
	private static Constants instance;
	private static final FastRandom generator = new FastRandom();

	public static Constants getInstance()
	{
		if (instance == null)
		{
			instance = new Constants();
		}
		return instance;
	}

	// Never negative: callers take it modulo a table length.
	public static int random()
	{
		return generator.nextInt(Integer.MAX_VALUE);
	}
}
