package unnamed;

// Loads cached records from the device, writes them back
// Uses the shared read/write buffers
public abstract class RecordCache
{
	public BitStream device;

	public static byte[][] cache;

	public static int cacheModulo;

	public RecordCache()
	{
		device = Engine.defaultDevice;
	}

	public static void buildResourceTree(int size)
	{
		cacheModulo = size;
		cache = new byte[cacheModulo][];
	}

	public void loadAll()
	{
		for (int i = 0; i < cacheModulo; i++)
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
