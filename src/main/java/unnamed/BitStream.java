package unnamed;

import javax.microedition.rms.RecordStore;

// The shared read and write buffers of the saved records, and two kinds of instance:
// a device that keeps records i = 0, 1, ... in a record store, and a set of held keys.
public class BitStream
{
	public static byte[] readBuffer;
	public static int readPos;
	public static byte[] writeBuffer;
	public static int writePos;
	public static Engine input;

	private String storeName;
	private long keys;

	public BitStream()
	{
	}

	public BitStream(String storeName)
	{
		this.storeName = storeName;
	}

	public static int readInt()
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			// Big-endian. The bytes 00 00 01 02 read as 258.
			value = (value << 8) | (readBuffer[readPos++] & 0xFF);
		}
		return value;
	}

	public static boolean readBoolean()
	{
		return readBuffer[readPos++] != 0;
	}

	public static void writeInt(int value)
	{
		for (int shift = 24; shift >= 0; shift -= 8)
		{
			writeBuffer[writePos++] = (byte) (value >> shift);
		}
	}

	public static void writeBoolean(boolean value)
	{
		writeBuffer[writePos++] = (byte) (value ? 1 : 0);
	}

	// Record i, or null when it was never written.
	public byte[] read(int index)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// Record ids start at 1, so index i is kept as record i + 1.
			return store.getRecord(index + 1);
		}
		catch (Exception missing)
		{
			// Any failure, including a missing store or record, reads as null.
			return null;
		}
		finally
		{
			close(store);
		}
	}

	public void write(int index, byte[] data)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// Adds empty records until id index + 1 exists. Writing index 2 into a new store adds
			// ids 1, 2 and 3, then sets id 3.
			while (store.getNextRecordID() <= index + 1)
			{
				store.addRecord(null, 0, 0);
			}
			store.setRecord(index + 1, data, 0, data.length);
		}
		catch (Exception reason)
		{
			throw new RuntimeException(reason.toString());
		}
		finally
		{
			close(store);
		}
	}

	private static void close(RecordStore store)
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (Exception ignored)
		{
		}
	}

	public boolean isSet(byte key)
	{
		// key must be 0 to 63, one bit of the long.
		return ((keys >> key) & 1) != 0;
	}

	public synchronized void set(byte key, boolean held)
	{
		if (held)
		{
			keys |= 1L << key;
		}
		else
		{
			keys &= ~(1L << key);
		}
	}
}
