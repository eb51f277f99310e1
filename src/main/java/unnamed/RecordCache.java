/*
 * Caches byte records by index, loaded from and written to a BitStream device. On a miss, the
 * subclass's onMiss runs and the record is stored. On a hit, the shared read buffer is pointed at
 * the record before onHit. Storing points the shared write buffer at the cached bytes before
 * onStored runs and the device write. initCache must run first, or loadItem does nothing.
 */
package unnamed;

// Loads cached records from the device, writes them back
// Uses the shared read/write buffers
public abstract class RecordCache
{
	public BitStream device;

	public static byte[][] cache;

	public static int cacheSize;

	public RecordCache()
	{
		device = Engine.defaultDevice;
	}

	public static void initCache(int size)
	{
		cacheSize = size;
		cache = new byte[cacheSize][];
	}

	public void loadAll()
	{
		for (int i = 0; i < cacheSize; i++)
		{
			loadItem(i);
		}
	}

	public abstract void onMiss(int index);

	public abstract void onHit(int index);

	public abstract void onStored(int index);

	public void loadItem(int index)
	{
		if (cache != null)
		{
			cache[index] = device.read(index);
			if (cache[index] == null)
			{
				onMiss(index);
				storeItem(index);
			}
			else
			{
				BitStream.readBuffer = cache[index];
				BitStream.readPos = 0;
				onHit(index);
			}
		}
	}

	public void storeItem(int index)
	{
		if (cache != null && cache[index] != null)
		{
			BitStream.writeBuffer = cache[index];
			BitStream.writePos = 0;
			onStored(index);
			device.write(index, cache[index]);
		}
	}
}
