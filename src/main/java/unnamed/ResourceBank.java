/*
 * Serves resources addressed by an int whose bits above the low ten pick a chunk and whose low ten
 * bits index a resource in it. Every accessor first calls ensureChunk, which loads that chunk's
 * header: a size and a flag byte for each resource, plus an optional data block. When the block is
 * in memory, a resource is a slice of memData. Otherwise each resource is read from its own part
 * file. The loaded chunk number is static, so all instances share it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceBank
{

	/**
	 * Chunk whose tables are loaded; -1 after clear and 0 while readHeader runs.
	 */
	protected static int	loadedChunk	= -1;

	protected boolean		hasExtra, inMemory;

	protected int[]			sizes;
	protected byte[]		memData, flagBytes;

	private static StringBuffer nameBuffer = new StringBuffer(8);

	public Image loadImage(int res, byte[] extra)
	{
		ensureChunk(res);
		int idx = res & 1023;
		byte[] arr = getData(idx);
		int offset = getOffset(idx);
		ResourceLoader.swapPayload(arr, offset, extra);
		Image img = ResourceLoader.createImage(arr, offset, sizes[idx]);
		// The payload swap is its own inverse, so this second call restores both the shared buffer
		// and extra once the image has been decoded.
		ResourceLoader.swapPayload(arr, offset, extra);
		return img;
	}

	public byte[] readBytes(int res)
	{
		ensureChunk(res);
		int idx = res & 1023;
		ResourceLoader.markUsed();
		byte[] arr = new byte[sizes[idx]];
		if (inMemory)
		{
			System.arraycopy(memData, getOffset(idx), arr, 0, arr.length);
		}
		else
		{
			readInto(idx, arr);
		}
		return arr;
	}

	protected void readInto(int idx, byte[] out)
	{
		// Reads the resource's own part file; any failure, including a missing file, is rethrown
		// as a RuntimeException carrying the original message.
		DataInputStream dis = openResource(
			resourceName(loadedChunk, idx));
		try
		{
			dis.readFully(out, 0, out.length);
		}
		catch (Exception reason)
		{
			throw new RuntimeException(reason.toString());
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public DataInputStream openStream(int res)
	{
		ensureChunk(res);
		int ri = res & 1023;
		return ResourceLoader.wrapStream(getData(ri), getOffset(ri),
			sizes[ri]);
	}

	public int getOffset(int res)
	{
		ensureChunk(res);
		int ri = res & 1023;
		int off = 0;
		if (inMemory)
		{
			// The offset is the sum of the sizes before idx: sizes {10, 20, 30} give 30 for index
			// 2. Callers pass a bare index, whose chunk bits are 0, so ensureChunk does not
			// reload.
			while (--ri >= 0)
			{
				off += sizes[ri];
			}
		}
		return off;
	}

	public byte getFlags(int res)
	{
		ensureChunk(res);
		return flagBytes[res & 1023];
	}

	public int getSize(int res)
	{
		ensureChunk(res);
		return sizes[res & 1023];
	}

	public byte[] getData(int res)
	{
		ensureChunk(res);
		// When the data is not in memory, this reads a fresh copy, whose offset from getOffset is
		// 0.
		return inMemory ? memData : readBytes(res);
	}

	public void ensureChunk(int res)
	{
		int next = res >> 10;
		// Chunk 0 never reloads, so calls with bare indices use whatever tables are loaded.
		if (next != 0 && next != loadedChunk)
		{
			clear();
			if (next > 0)
			{
				try
				{
					ResourceLoader.markUsed();

					DataInputStream dis = openExtended(next);
					if (dis != null)
					{
						readHeader(dis);
						dis.close();
					}
					dis = null;
					ResourceLoader.markUsed();
					ResourceLoader.markUsed();
				}
				catch (Exception ignored)
				{
				}
			}
			// Set even when loading failed or the file was missing, so the same chunk is not tried
			// again.
			loadedChunk = next;
		}
	}

	void onClear()
	{
	}

	public boolean readHeader(DataInputStream in)
	{
		clear();
		loadedChunk = 0;
		try
		{
			// each size entry is 2 or 4 bytes wide
			int i = 0, n = 1 + (in.read() & 1) << 1;
			char resourceCount = in.readChar();
			byte[] hdr = new byte[n * resourceCount];
			in.readFully(hdr);
			sizes = new int[resourceCount];
			i = 0;
			for (int idx = 0, size = 0; idx < resourceCount; idx++)
			{
				// Big-endian: the first header byte of an entry is the most significant.
				for (int j = n - 1; j >= 0; j--)
				{
					sizes[idx] =
						sizes[idx] | ((0xFF & hdr[i++]) << (j << 3));
				}
				size += sizes[idx];
			}

			flagBytes = new byte[resourceCount];
			in.readFully(flagBytes);
			// openExtended sets hasExtra before the header is read.
			if (hasExtra)
			{
				int extraSize = in.readInt();

				memData = new byte[extraSize];
				in.readFully(memData);
			}
		}
		catch (Exception status)
		{
			// Any read error leaves all tables null and the chunk unset.
			clear();
			return false;
		}
		return true;
	}

	public void clear()
	{
		sizes = null;
		flagBytes = null;
		memData = null;

		loadedChunk = -1;
		onClear();
		ResourceLoader.markUsed();
	}

	public DataInputStream openResource(String file)
	{
		InputStream is = getClass().getResourceAsStream(file);
		return is != null ?new DataInputStream(is) :null;
	}

	public DataInputStream openExtended(int next)
	{
		inMemory = hasExtra = true;
		return openResource(resourceName(next, -1));
	}

	protected String resourceName(int ln, int resource)
	{
		return buildName(ln, resource, null);
	}

	protected String buildName(int ln, int resource, String suffix)
	{
		// Reuses one static buffer, and toString copies it out. For example, (3, 7, null) gives
		// "/RP3part7.rp" and (3, -1, null) gives "/RP3.rp".
		StringBuffer buff = nameBuffer;
		buff.setLength(0);
		buff.append('/');
		buff.append("RP");
		buff.append(ln);
		if (resource != -1)
		{
			buff.append("part");
			buff.append(resource);
		}
		buff.append('.');
		if (suffix == null)
		{
			suffix = "rp";
		}
		buff.append(suffix);
		return buff.toString();
	}
}
