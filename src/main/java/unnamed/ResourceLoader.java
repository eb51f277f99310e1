/*
 * Static entry points over one shared ResourceBank: loading streams, bytes and images, decoding
 * frame tables, and swapping bytes in place inside PNG palette data. parseFrames turns a packed,
 * column-major table of per-frame values into Frame objects. It uses the static flags, nodeTypes
 * and values arrays as scratch space, allocated on first use and reused on every call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{

	private static final ResourceBank loader = new ResourceBank();

	static boolean[]	flags;
	static byte[]		nodeTypes;
	static short[]		values;

	private static char	id;
	private static int	offset;

	private ResourceLoader()
	{
	}

	public static Frame[] loadFrames(int res)
	{
		return loadFramesWith(res, null);
	}

	public static Frame[] loadFramesWith(int res, byte[] extraData)
	{
		DataInputStream resource = openStream(res);
		return parseFrames(res, extraData, resource, null);
	}

	private static Frame[] parseFrames(int res, byte[] extraData,
							DataInputStream animationStream,
							DataInputStream resourceStream)
	{
		Frame[] frames;
		try
		{
			// The resource's chunk bits, above the low ten, are merged into the id.
			id = (char) (animationStream.readChar() | (res & 0xFC00));
			// one header byte, not used
			animationStream.readByte();

			// The stored length includes the two flag words read below, hence the 4.
			byte[] frameData = new byte[animationStream.readShort() - 4];
			char componentsFlags = animationStream.readChar();
			char framesFlags = animationStream.readChar();
			animationStream.readFully(frameData);

			if (flags == null)
			{
				markUsed();
				flags = new boolean[20];
				nodeTypes = new byte[10];
				values = new short[10];
			}

			int mask = 0x8000;
			for (int i=0; i<4; i++)
			{
				// The top four bits of framesFlags go to flags 16..19, and the low twelve bits are
				// the frame count.
				flags[16 + i] = (framesFlags & mask) != 0;
				mask >>= 1;
			}

			frames = null;
			final int frameCount = framesFlags & 0xFFF;

			for (int i=0; i<16; i++)
			{
				// A clear bit marks an entry as present.
				flags[i] = ((componentsFlags >> i) & 1) == 0;
			}

			for (int component=5, n=0, i=0; i<3; i++)
			{
				for (int j=0, max=i == 0 ?2 :4; j<max; j++)
				{
					// Ten components in three groups of 2, 4 and 4. Each is 0 when group flag i is
					// off, else 2 (two bytes) or 1 (one byte), taken from the next width flag from
					// flags[5] on; a width flag is consumed only for a present group.
					nodeTypes[n++] = flags[i] ?(flags[component++] ?(byte) 2 :(byte) 1) :(byte) 0;
				}
			}

			markUsed();
			frames = new Frame[frameCount];
			for (int i=0; i<frames.length; i++)
			{
				frames[i] = new Frame();
			}

			Frame.initFrames(frames, id, extraData, resourceStream);

			for (int i=0; i<frameCount; i++)
			{
				for (int offset=0, component=0; component < values.length; component++)
				{
					int value = 0;
					int shift = nodeTypes[component] - 1;
					if (shift >= 0)
					{
						// Values are stored one component at a time, each as frameCount entries of
						// 1 << shift bytes, and offset moves on to the next column. With 3 frames,
						// a 1-byte component then a 2-byte one, frame 1 reads byte 1 and bytes
						// 5..6, and offset ends at 9.
						int j = offset + (i << shift);
						if (shift == 0)
						{
							value = frameData[j];
							// Components 0, 1, 6 and 7 stay signed; other one-byte values are read
							// as 0..255.
							if (component > 1 && component != 6 && component != 7)
							{
								value &= 0xFF;
							}
						}
						else
						{
							value = ((frameData[j] & 0xFF) << 8) |
								(frameData[j + 1] & 0xFF);
						}
						offset = j + ((frameCount - i) << shift);
					}
					// Absent components are stored as 0, and the same array is passed for every
					// frame.
					values[component] = (short) value;
				}

				frames[i].setValues(values);
			}
		}
		catch (Exception ignored)
		{
			// Any read or format error makes the whole result null.
			frames = null;
		}
		return frames;
	}

	public static Image createImage(byte[] input, int offset, int length)
	{
		markUsed();
		Image image = Image.createImage(input, offset, length);
		markUsed();
		return image;
	}

	public static Image loadImage(int res, byte[] extraData)
	{
		return loader.loadImage(res, extraData);
	}

	public static void swapPayload(byte[] atlasData, int offset, byte[] payload)
	{
		// Swaps payload with the same number of bytes at the start of the PLTE chunk data.
		if (payload == null)
		{
			return;
		}

		DataInputStream in = wrapStream(atlasData, offset, atlasData.length - offset);
		try
		{
			int chunkSize = findChunkLength(in);
			if (chunkSize == -1)
			{
				return;
			}
			// ResourceLoader.offset, set by findChunkLength, is the position of the PLTE data
			// relative to offset.
			for (int index=0, i=offset + ResourceLoader.offset; index < payload.length;)
			{
				byte tmp = atlasData[i];
				atlasData[i++] = payload[index];
				payload[index++] = tmp;
			}
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Walks the chunks (4-byte length, 4-byte type, data, 4-byte CRC) and returns the PLTE length,
	 * or -1 if IEND comes first. As a side effect, the static offset ends at the chunk's data:
	 * with a 13-byte IHDR first, 8 + 8 + 13 + 4 gives 33, then 8 more gives 41.
	 */
	private static int findChunkLength(DataInputStream in)
		throws IOException
	{
		//Skip the header
		in.skipBytes(8);
		offset = 8;

		int chunkLength = -1;
		int length;
		do
		{
			length = in.readInt();
			int type = in.readInt();
			offset += 8;
			if (0x504c5445 /*PLTE*/ == type)
			{
				chunkLength = length;
				break;
			}
			else if (0x49454e44 /*IEND*/ == type)
			{
				//reached end without finding PLTE chunk
				break;
			}

			in.skipBytes(length + 4);
			offset += length + 4;
		}
		while (true);
		return chunkLength;
	}

	public static byte[] getBytes(int res)
	{
		return loader.readBytes(res);
	}

	public static DataInputStream openStream(int res)
	{
		DataInputStream di = loader.openStream(res);
		// The mark at position 0 lets callers reset() to the start of the resource.
		if (di.markSupported())
		{
			di.mark(0);
		}
		return di;
	}

	public static byte getType(int res)
	{
		return loader.getFlags(res);
	}

	public static int getSize(int res)
	{
		return loader.getSize(res);
	}


	public static void resetLoader()
	{
		loader.clear();
	}

	public static Animation getAtlas(int setId)
	{
		return Animation.load(setId);
	}

	public static DataInputStream wrapStream(byte[] data, int offset, int length)
	{
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static StringTable openReader(int res)
	{
		DataInputStream in = openStream(res);
		int size = getSize(res);
		// The reader gets the resource size as well as the stream.
		return new StringTable(in, size);
	}

	/**
	 * Has no effect.
	 */
	public static void markUsed()
	{
	}
}
