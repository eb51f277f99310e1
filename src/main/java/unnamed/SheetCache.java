package unnamed;

// The sheets loaded so far, each an atlas with its image pieces, loaded once.
public class SheetCache
{
	public static Animation[] sheets = new Animation[0];
	private static int[] keys = new int[0];
	private static int index;

	public static void load(int framesId, int atlasId)
	{
		// Both ids are packed into one key, which stays unique only while atlasId fits in 16 bits,
		// e.g. (2, 5) gives 131077.
		int key = (framesId << 16) | atlasId;
		// On return, index is the found or new slot, which getIndex and getAnimationCount read. A
		// hit returns without loading.
		for (index = 0; index < keys.length; index++)
		{
			if (keys[index] == key)
			{
				return;
			}
		}
		Animation sheet = Animation.load(atlasId);
		sheet.setFrames(ResourceLoader.loadFrames(framesId));
		// The lists grow by one per new sheet; nothing is ever removed.
		Animation[] grownSheets = new Animation[index + 1];
		int[] grownKeys = new int[index + 1];
		System.arraycopy(sheets, 0, grownSheets, 0, index);
		System.arraycopy(keys, 0, grownKeys, 0, index);
		grownSheets[index] = sheet;
		grownKeys[index] = key;
		sheets = grownSheets;
		keys = grownKeys;
	}

	// Where the last loaded sheet is.
	public static int getIndex()
	{
		return index;
	}

	// The number of animations of the last loaded sheet.
	public static int getAnimationCount()
	{
		return sheets[index].frames.length;
	}
}
