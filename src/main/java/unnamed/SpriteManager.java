/*
 * Routes pointer events to touch Regions kept in a Vector guarded by spritesLock. Each region's
 * layer is a key whose Handler slot gains pressed, released and held edge flags. dispatchEvent
 * clears the edge flags, hit-tests every region and converts raw presses into edges. It then sends
 * press or release to BitStream.input and drops released slots. tick folds per-player hit states
 * into each region's enabled flag, and resetAll releases every held key.
 */
package unnamed;

import java.util.Vector;

public class SpriteManager
{
	/**
	 * Sizes every per-player array; the code shown never changes it from 1.
	 */
	private static int maxPlayers = 1;
	
	private static final Object spritesLock = new Object();
	
	static int offsetX;
	
	static int offsetY;
	
	private static boolean multiTouch;
	
	private static Vector sprites;
	
	/**
	 * Live handlers are packed into the first slotCount entries. slotIndex maps keyToIndex(key) to
	 * a position there, or -1.
	 */
	private static Handler[] slots;
	
	private static int slotCount;
	
	private static int[] slotIndex;

	private SpriteManager()
	{
	}

	public static void updateOffset()
	{
		setOffset(0, 0);
	}

	public static void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	/**
	 * A region already in the list is rejected. Otherwise its per-player states are allocated,
	 * plus dirtyFlags for type 1.
	 */
	public static boolean addSprite(Region sprite)
	{
		boolean added = false;
		if (sprite != null)
		{
			synchronized (spritesLock)
			{
				if (sprites == null)
				{
					sprites = new Vector();
				}
				if (sprites.indexOf(sprite) < 0)
				{
					sprites.addElement(sprite);
					sprite.states = new boolean[maxPlayers];
					if (sprite.type == 1)
					{
						sprite.dirtyFlags = new boolean[maxPlayers];
					}
					added = true;
				}
			}
		}
		return added;
	}
	
	/**
	 * Filters on layer despite the parameter name; 0 counts every region.
	 */
	public static int countSprites(byte type)
	{
		int count = 0;
		if (sprites != null)
		{
			if (type == 0)
			{
				count = sprites.size();
			}
			else
			{
				int size = sprites.size();
				for (int i = 0; i < size; ++i)
				{
					if (((Region)sprites.elementAt(i)).layer == type)
					{
						++count;
					}
				}
			}
		}
		return count;
	}
	
	public static int collectSprites(Region[] out, byte type)
	{
		int count = 0;
		if ((out != null) && (sprites != null))
		{
			int size = sprites.size();
			for (int i = 0; (i < size) && (count < out.length); ++i)
			{
				Region sprite = (Region)sprites.elementAt(i);
				if ((type == 0) || (sprite.layer == type))
				{
					out[count] = sprite;
					++count;
				}
			}
		}
		return count;
	}

	public static boolean removeSprite(Region sprite)
	{
		boolean removed = false;
		synchronized (spritesLock)
		{
			if (sprites != null)
			{
				removed = sprites.removeElement(sprite);
				if (removed)
				{
					sprite.states = null;
					sprite.dirtyFlags = null;
				}
			}
		}
		return removed;
	}

	public static int removeSpritesByType(byte type)
	{
		int count = 0;
		// Accepts keys from -64 to 63, plus 127. Type 0 drops the whole list and returns 0; a
		// value such as 100 removes nothing.
		if ((((type == 0) || (type < 64)) && (type >= -64)) || (type == 0) || (type == 127))
		{
			synchronized (spritesLock)
			{
				if (sprites != null)
				{
					if (type == 0)
					{
						sprites = null;
					}
					else
					{
						int size = sprites.size();
						for (int i = 0; i < size; ++i)
						{
							Region sprite = (Region)sprites.elementAt(i);
							if (sprite.layer == type)
							{
								sprites.removeElementAt(i);
								sprite.states = null;
								sprite.dirtyFlags = null;
								++count;
								// Stepping i and size back re-examines the element that shifted
								// into the removed position.
								--i;
								--size;
							}
						}
					}
				}
			}
		}
		return count;
	}
	
	public static void initSlots()
	{
		if (slots == null)
		{
			// 128 entries cover every index keyToIndex can return, 0 to 127.
			slots = new Handler[0x80];
			slotIndex = new int[0x80];
			for (int i = 0; i < 0x80; ++i)
			{
				slotIndex[i] = -1;
			}
		}
		updateOffset();
	}

	public static void dispatchEvent(int player, int x, int y, boolean pressed, boolean isRepeat, Region[] extra)
	{
		if ((sprites != null) || (extra != null))
		{
			// Listed regions are tested in offset-adjusted coordinates, while extra regions get
			// the screen coordinates back (restored below).
			int localX = x - offsetX;
			int localY = y - offsetY;
			for (int i = 0; i < slotCount; ++i)
			{
				Handler slot = slots[i];
				// pressed and released describe only this event; held persists across events.
				slot.pressed = false;
				slot.released = false;
			}
			boolean hasHit = false;
			synchronized (spritesLock)
			{
				if (sprites != null)
				{
					hasHit = true;
					int size = sprites.size();
					for (int i = 0; i < size; ++i)
					{
						Region sprite = (Region)sprites.elementAt(i);
						sprite.states[player] = false;
						if (!pressed && (sprite.type == 1))
						{
							sprite.dirtyFlags[player] = false;
						}
						dispatchToSprite(player, localX, localY, pressed, isRepeat, sprite, true);
						// Layer 127 regions own a private Handler outside the slot table, so its
						// edges are worked out here right after the hit test.
						if ((sprite.layer == 127) && (sprite.locked))
						{
							if (pressed)
							{
								updateSlot(player, sprite.owner);
							}
							else
							{
								releaseSlot(player, sprite.owner);
							}
							updateSpriteState(sprite);
						}
					}
				}
				if (extra != null)
				{
					hasHit = true;
					int size = extra.length;
					int screenX = localX + offsetX;
					int screenY = localY + offsetY;
					for (int i = 0; i < size; ++i)
					{
						dispatchToSprite(player, screenX, screenY, pressed, isRepeat, extra[i], false);
					}
				}
			}
			if (pressed)
			{
				// Turns this event's raw presses into press edges only when some region list was
				// examined; a release event releases every slot.
				if (hasHit)
				{
					updateAllSlots(player);
				}
			}
			else
			{
				releaseAllSlots(player);
			}
			// removeSlot moves the last slot into position i, so i is stepped back to process the
			// moved slot.
			for (int i = 0; i < slotCount; ++i)
			{
				Handler slot = slots[i];
				if (slot.pressed)
				{
					BitStream.input.press(slot.key);
				}
				else if (slot.released)
				{
					BitStream.input.release(slot.key);
					removeSlot(slot.key);
					--i;
				}
			}
		}
	}

	private static void updateSpriteState(Region sprite)
	{
		if (sprite.owner.pressed)
		{
			if (sprite.pending < 127)
			{
				++sprite.pending;
			}
			sprite.pendingFlag = true;
			sprite.pendingFlag2 = false;
		}
		else if (sprite.owner.released)
		{
			sprite.locked = false;
			if (sprite.pendingFlag)
			{
				sprite.pendingFlag2 = true;
				sprite.pendingFlag = false;
			}
		}
	}

	private static void updateAllSlots(int player)
	{
		for (int i = 0; i < slotCount; ++i)
		{
			updateSlot(player, slots[i]);
		}
	}
	
	/**
	 * Single touch: pressed survives only on the first event while not held, and released is set
	 * when held but not pressed now. Example: press, press, lift gives pressed, nothing, then
	 * released. With multiTouch, release waits until no other player still presses.
	 */
	private static void updateSlot(int player, Handler slot)
	{
		if (multiTouch)
		{
			if (!slot.pressed)
			{
				slot.pressedBy[player] = false;
				if (slot.held)
				{
					slot.released = true;
					for (int i = 0; i < maxPlayers; ++i)
					{
						if ((i != player) && (slot.pressedBy[i]))
						{
							slot.released = false;
							break;
						}
					}
				}
			}
			else
			{
				slot.pressedBy[player] = true;
				slot.pressed = !slot.held;
			}
		}
		else
		{
			slot.released = slot.held && !slot.pressed;
			slot.pressed &= !slot.held;
		}
		slot.held |= slot.pressed;
	}

	private static void releaseAllSlots(int player)
	{
		for (int i = 0; i < slotCount; ++i)
		{
			releaseSlot(player, slots[i]);
		}
	}

	private static void releaseSlot(int player, Handler slot)
	{
		// A held slot is released unless, with multiTouch, another player still presses it. A slot
		// that is not held just has released cleared.
		if (slot.held)
		{
			slot.released = true;
			if (multiTouch)
			{
				slot.pressedBy[player] = false;
				for (int i = 0; i < maxPlayers; ++i)
				{
					if ((i != player) && (slot.pressedBy[i]))
					{
						slot.released = false;
						break;
					}
				}
			}
			if (slot.released)
			{
				slot.pressed = false;
				slot.held = false;
			}
		}
		else
		{
			slot.released = false;
		}
	}

	public static void tick()
	{
		synchronized (spritesLock)
		{
			if (sprites != null)
			{
				int size = sprites.size();
				for (int i = 0; i < size; ++i)
				{
					Region sprite = (Region)sprites.elementAt(i);
					if (multiTouch)
					{
						// A region is enabled if it changed since the last tick or any player
						// still touches it; changed is then cleared.
						sprite.enabled = sprite.changed || hasOtherPressed(sprite.states, null, -1);
					}
					else
					{
						sprite.enabled = sprite.changed || sprite.states[0];
					}
					sprite.changed = false;
					if (sprite.layer == 127)
					{
						sprite.swapPending();
					}
				}
			}
		}
	}

	public static void resetAll()
	{
		synchronized (spritesLock)
		{
			// Keys still held are released to BitStream.input before the table is emptied, so no
			// key is left down.
			if (slotCount > 0)
			{
				int size = slotIndex.length;
				for (int i = 0; i < size; ++i)
				{
					if (slotIndex[i] >= 0)
					{
						slotIndex[i] = -1;
					}
				}
				for (int i = 0; i < slotCount; ++i)
				{
					Handler slot = slots[i];
					if (slot.held)
					{
						BitStream.input.release(slot.key);
					}
				}
				slotCount = 0;
			}
			if (sprites != null)
			{
				int size = sprites.size();
				for (int i = 0; i < size; ++i)
				{
					Region sprite = (Region)sprites.elementAt(i);
					sprite.enabled = false;
					sprite.changed = false;
					for (int j = 0; j < maxPlayers; ++j)
					{
						sprite.states[j] = false;
						if (sprite.type == 1)
						{
							sprite.dirtyFlags[j] = false;
						}
					}
					if (sprite.layer == 127)
					{
						sprite.pendingFlag2 = sprite.pendingFlag;
						sprite.pendingFlag = false;
						sprite.pending = 0;
						sprite.prevPending = 0;
						sprite.prevFlag = false;
						sprite.prevFlag2 = false;
					}
				}
			}
		}
	}
	
	/**
	 * Keys from -64 to 63 use the shared table, and key 127 uses the region's own owner Handler
	 * with locked marking it in use. Any other key returns null. A reused Handler has held and
	 * released cleared.
	 */
	private static Handler getSlot(Region sprite, boolean create)
	{
		Handler slot = null;
		if (sprite != null)
		{
			byte key = sprite.layer;
			int index = keyToIndex(key);
			if ((index >= 0) && (index < slotIndex.length))
			{
				int slotPos = slotIndex[index];
				if (slotPos >= 0)
				{
					slot = slots[slotPos];
				}
				else if (create)
				{
					slot = slots[slotCount];
					if (slot == null)
					{
						slot = new Handler();
						slots[slotCount] = slot;
					}
					else
					{
						slot.released = false;
						slot.held = false;
					}
					if (multiTouch)
					{
						initSlotState(slot);
					}
					slot.key = key;
					slotIndex[index] = slotCount;
					++slotCount;
				}
			}
			else if (key == 127)
			{
				if (sprite.locked)
				{
					slot = sprite.owner;
				}
				else if (create)
				{
					slot = sprite.owner;
					if (slot == null)
					{
						slot = new Handler();
						sprite.owner = slot;
					}
					else
					{
						slot.released = false;
						slot.held = false;
					}
					if (multiTouch)
					{
						initSlotState(slot);
					}
					slot.key = key;
					sprite.locked = true;
				}
			}
		}
		return slot;
	}

	private static void initSlotState(Handler slot)
	{
		if (slot.pressedBy != null)
		{
			for (int i = 1; i < maxPlayers; ++i)
			{
				slot.pressedBy[i] = false;
			}
		}
		else
		{
			slot.pressedBy = new boolean[maxPlayers];
		}
		// Player 0 inherits the slot's current held state; the other players start clear.
		slot.pressedBy[0] = slot.held;
	}

	private static void removeSlot(byte key)
	{
		int index = keyToIndex(key);
		if ((index >= 0) && (index < slotIndex.length))
		{
			int slotPos = slotIndex[index];
			if (slotPos >= 0)
			{
				// Keeps the table packed by swapping in the last slot. Example: removing A from
				// [A,B,C] leaves [C,B] live and parks A at position 2 for reuse.
				--slotCount;
				if (slotPos < slotCount)
				{
					Handler slot = slots[slotPos];
					Handler other = slots[slotCount];
					slots[slotPos] = other;
					slotIndex[keyToIndex(other.key)] = slotPos;
					slots[slotCount] = slot;
				}
				slotIndex[index] = -1;
			}
		}
	}

	// Maps keys -64..63 (except 0) to slot table indices, anything else to -1
	private static int keyToIndex(byte key)
	{
		int index = key;
		if (((key == 0) || (key >= 64)) || (key < -64))
		{
			index = -1;
		}
		else
		{
			if (key < 0)
			{
				// Negative keys go above the positive range: -1 maps to 64 and -64 to 127.
				index = 63 - key;
			}
		}
		return index;
	}

	private static void dispatchToSprite(int player, int x, int y, boolean pressed, boolean isRepeat, Region sprite, boolean pointer)
	{
		// Hidden regions are skipped. Release events reach only listed regions (pointer true),
		// never extra ones.
		if ((pressed || pointer) && sprite.visible)
		{
			Handler slot = null;
			if (sprite.contains(x, y))
			{
				if (pointer)
				{
					// A type 1 region counts as touched only after a repeat press has marked it
					// dirty, or during such a press.
					if ((sprite.type != 1) || (sprite.dirtyFlags[player]) || (pressed && isRepeat))
					{
						sprite.states[player] = true;
					}
					if (!pressed)
					{
						if (slot == null)
						{
							slot = getSlot(sprite, false);
						}
						if ((slot != null) && (slot.held))
						{
							sprite.changed = true;
							sprite.states[player] = false;
						}
					}
				}
				if (sprite.type == 1)
				{
					if (pressed && isRepeat)
					{
						sprite.dirtyFlags[player] = true;
					}
				}
				else if (pressed)
				{
					if (sprite.type == 0)
					{
						if (slot == null)
						{
							slot = getSlot(sprite, true);
						}
						if (slot != null)
						{
							slot.pressed = true;
						}
					}
					else
					{
						// Types other than 0 and 1 turn drags into repeated taps of their layer
						// key.
						tapKey(player, x, y, sprite, sprite.layer);
					}
				}
			}
			if (sprite.type == 1)
			{
				if (pressed)
				{
					if (sprite.dirtyFlags[player])
					{
						if (slot == null)
						{
							slot = getSlot(sprite, true);
						}
						if (slot != null)
						{
							slot.pressed = true;
						}
					}
				}
				else
				{
					// On release under multiTouch, a dirty type 1 region that was touched and held
					// by no other dirty player clears other players' claims on its slot.
					if ((multiTouch) && (sprite.dirtyFlags[player]) && ((sprite.states[player]) || (sprite.changed))
							&& (!hasOtherPressed(sprite.states, sprite.dirtyFlags, player)))
					{
						if (slot == null)
						{
							slot = getSlot(sprite, true);
						}
						if (slot != null)
						{
							for (int i = 0; i < maxPlayers; ++i)
							{
								if (i != player)
								{
									slot.pressedBy[i] = false;
								}
							}
						}
						sprite.changed = true;
						sprite.states[player] = false;
					}
					sprite.dirtyFlags[player] = false;
				}
			}
			else if ((sprite.type == 2) && (isRepeat) && (!pressed))
			{
				// A repeat release on a type 2 region sets count to -1, so the next drag starts
				// without carry.
				sprite.count = -1;
			}
		}
	}

	private static boolean hasOtherPressed(boolean[] states, boolean[] dirty, int player)
	{
		boolean result = false;
		for (int i = 0; i < maxPlayers; ++i)
		{
			if (i != player)
			{
				if ((states[i]) && ((dirty == null) || (dirty[i])))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static void tapKey(int player, int x, int y, Region sprite, byte key)
	{
		int steps;
		// flags 0 and 1 drag vertically using y and height; other values drag horizontally using x
		// and width.
		if ((sprite.flags == 0) || (sprite.flags == 1))
		{
			steps = computeRepeatCount(y, sprite.height, sprite, (byte)0);
		}
		else
		{
			steps = computeRepeatCount(x, sprite.width, sprite, (byte)2);
		}
		for (int i = 0; i < steps; ++i)
		{
			BitStream.input.press(key);
			BitStream.input.release(key);
		}
	}
	
	/**
	 * Converts drag distance into taps, keeping the fraction in mask in 1/1024 steps. A zero or
	 * negative id, a count of -1, or more than 50 ms since the last touch starts over. Example: id
	 * 4, size 100, diff 30 gives 120/100 = 1 tap and remainder 204. A next diff of 30 adds the
	 * rounded carry 5, giving 140 and 1 tap.
	 */
	private static int computeRepeatCount(int value, int size, Region sprite, byte keyId)
	{
		int repeat = 0;
		long now = System.currentTimeMillis();
		if ((sprite.id <= 0) || (sprite.count < 0) || (now - sprite.lastTouchMillis > 50))
		{
			sprite.mask = 0;
		}
		else
		{
			int diff;
			// When flags equals keyId, movement toward the lower coordinate counts, and the
			// remainder is stored negated; otherwise movement toward the higher coordinate counts.
			if (sprite.flags == keyId)
			{
				diff = sprite.count - value;
			}
			else
			{
				diff = value - sprite.count;
			}
			if (diff > 0)
			{
				int scaled = Math.abs(sprite.mask) * size / sprite.id;
				int accum = (diff + scaled / 0x400 + (scaled >= 0x200 ? 1 : 0)) * sprite.id;
				repeat = accum / size;
				int remainder = accum % size * 0x400 / size;
				if (sprite.flags == keyId)
				{
					sprite.mask = (short)(-remainder);
				}
				else
				{
					sprite.mask = (short)remainder;
				}
			}
			else if (diff < 0)
			{
				sprite.mask = 0;
			}
		}
		sprite.lastTouchMillis = now;
		sprite.count = value;
		return repeat;
	}
}
