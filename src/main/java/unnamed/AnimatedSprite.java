/*
 * Plays a packed frame animation from an Animation sheet and moves the sprite by the change in
 * each cell's offset. setSheet must be called before setFrame, which unpacks the frame word and
 * calls setCell(0). animate then steps through cells by elapsed milliseconds, interpolates offsets
 * and applies the movement to x and y under the flags transform. paint and the hit box queries use
 * the cell that the last animate chose through cellIndex. paint also resets priority, so the next
 * tick starts a new priority search.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Widget {

  private Animation sheet;
  /**
   * Filled lazily by getFrame and dropped on every setFrame.
   */
  private SpriteFrame frame;

  private short frameIndex;
  /**
   * Reused buffer for hitTest, grown through HitBox.ensureArray.
   */
  private HitBox[] boxes;
  /**
   * Cell count of the current frame; while it is zero the rectangle queries report nothing and
   * animate does nothing.
   */
  private char frameLength;
  private char cellBase;
  private char elapsed;
  private short cursor;
  private short cellIndex;
  private short originX;
  private short originY;
  /**
   * Remaining loops: a negative value loops without end, zero means stopped, and a positive value
   * counts down at each wrap.
   */
  private byte repeats;
  /**
   * Highest cell priority, 0 to 3, seen since the last paint.
   */
  private byte priority;

  public byte flags;
  public byte group;

  public short x;
  public short y;
  public short prevX;
  public short prevY;

  public AnimatedSprite() {
    // -1 marks that no frame has been set yet.
    this.frameIndex = -1;
    this.group = -1;
  }

  public boolean hitTest(HitBox box) {
    boolean result = false;
    int count = getRectCount();

    if (count > 0 && !box.isEmpty()) {
      boxes = HitBox.ensureArray(boxes, count);

      // The boxes come in sprite-local coordinates and are moved to the sprite position in place.
      // The first box that intersects is kept in the static HitBox.lastHit together with its
      // probe, and both are cleared on a miss.
      int n = fill(flags, boxes, group);
      for (int i = 0; i < n; ++i) {
        HitBox hb = boxes[i];
        hb.x += x;
        hb.y += y;

        result = hb.intersects(box);
        if (result) {
          HitBox.lastHit = hb;
          HitBox.lastProbe = box;
          break;
        }
      }
    }

    if (!result) {
      HitBox.lastHit = null;
      HitBox.lastProbe = null;
    }

    return result;
  }

  public int fill(int type, int[] dest, int txGroup) {
    return frameLength > 0 ? sheet.getRect(getSpriteIndex(), type, dest, txGroup) : 0;
  }

  public int fill(int type, HitBox[] dest, int txGroup) {
    return frameLength > 0 ? sheet.getHitBoxes(getSpriteIndex(), type, dest, txGroup) : 0;
  }
  
  public int getRectCount() {
    return frameLength > 0 ? sheet.getRectCount(getSpriteIndex()) : 0;
  }

  public int fillAll(int[] dest) {
    return fill(flags, dest, -1);
  }

  public void setFrame(int i) {
    frameIndex = (short) i;
    this.frame = null;

    int frame = sheet.frames[i];
    // Frame word: the low 10 bits are the cell count, bits 10 to 15 are a signed repeat count (-32
    // to 31), and the top 16 bits are the first cell in sheet.cells.
    frameLength = (char) (frame & 1023);
    cellBase = (char) (frame >>> 16);
    repeats = (byte) (frame << 16 >> 26);

    setCell(0);

    originX = 0;
    originY = 0;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public void setCell(int i) {
    // Cell word: bits 0 and 1 are the interpolation flag, bits 2 to 11 the signed y offset, bits
    // 12 to 21 the signed x offset, and the top 10 bits the sprite index. In cellFlags, the low 6
    // bits index sheet.lengths and bits 6 and 7 are the priority.
    int cell = sheet.cells[cellBase + i];
    int dx = cell << 10 >> 22;
    int dy = cell << 20 >> 22;

    elapsed = 0;
    originX = (short) dx;
    originY = (short) dy;
    cursor = (short) i;
    cellIndex = cursor;
    priority = (byte) ((sheet.cellFlags[cellBase + cellIndex] >> 6) & 3);
  }

  public int getRepeats() {
     // Every negative count reads as -1, meaning endless.
     return repeats < 0 ? -1 : repeats;
  }

  public boolean animate(int tickMs) {
    if (repeats == 0) {
      prevX = x;
      prevY = y;
      return false;
    }

    if (frameLength == 0) {
      return false;
    }

    int elapsedMs = tickMs + elapsed;

    int length;
    int dx;
    int dy;

    // Cell with the highest priority passed during this tick; it is the one drawn.
    int best = cursor;
    // Whole cell durations are taken from the time budget; with 250 ms and 100 ms cells, two cells
    // pass and 50 ms carry over.
    while (elapsedMs >= (length = sheet.lengths[sheet.cellFlags[cellBase + cursor] & 63])) {
      elapsedMs -= length;

      if (++cursor == frameLength) {
        // On the last loop the cursor stays on the final cell with its time full, so that cell
        // stays shown and interpolation stops.
        if (repeats > 0 && --repeats == 0) {
          cursor--;
          elapsedMs = length;
          break;
        }

        cursor = 0;
        // Offsets are measured from the loop start, so the last offset is taken off the origin;
        // the sprite keeps the loop's net movement instead of jumping back.
        int last = sheet.cells[cellBase + frameLength - 1];
        originX -= last << 10 >> 22;
        originY -= last << 20 >> 22;
      }

      int candidatePriority = (sheet.cellFlags[cellBase + cursor] >> 6) & 3;
      // With <= a later cell wins a tie, and priority 3 stops advancing so that cell is shown at
      // once.
      if (priority <= candidatePriority) {
        priority = (byte) candidatePriority;
        best = cursor;

        if (priority == 3) {
          break;
        }
      }
    }

    int cell = sheet.cells[cellBase + cursor];
    dx = cell << 10 >> 22;
    dy = cell << 20 >> 22;

    // Interpolates toward the next cell unless this is the final cell of the final loop; at a wrap
    // the target is the next loop's first offset added to this cell's offset.
    if ((cell & 3) > 0 && repeats != 0 && (cursor + 1 != frameLength || repeats != 1)) {
      int baseX;
      int baseY;
      int nextIndex;
      if (cursor + 1 == frameLength) {
        baseX = dx;
        baseY = dy;
        nextIndex = 0;
      } else {
        baseX = 0;
        baseY = 0;
        nextIndex = cursor + 1;
      }

      int nextCell = sheet.cells[cellBase + nextIndex];
      baseX += nextCell << 10 >> 22;
      baseY += nextCell << 20 >> 22;

      // f is the part of the cell already passed, in 1/4096 units: 50 of 100 ms gives 2048, which
      // moves dx half way to the target.
      int f = (elapsedMs << 12) / length;

      dx += (baseX - dx) * f >> 12;
      dy += (baseY - dy) * f >> 12;
    }

    // Only the change since the previous tick is applied to x and y.
    int advX = dx - originX;
    int advY = dy - originY;
    elapsed = (char) elapsedMs;
    originX = (short) dx;
    originY = (short) dy;
    cellIndex = (short) best;

    prevX = x;
    prevY = y;

    // Bit 2 swaps the axes, and bits 1 and 0 each negate one axis; which axis each one negates
    // depends on bit 2.
    if (flags == 0) {
      x += advX;
      y += advY;
    } else if ((flags & 4) == 0) {
      dx = (flags & 2) == 0 ? advX : -advX;
      dy = (flags & 1) == 0 ? advY : -advY;

      x += dx;
      y += dy;
    } else {
      dx = (flags & 1) == 0 ? advY : -advY;
      dy = (flags & 2) == 0 ? advX : -advX;

      x += dx;
      y += dy;
    }

    // True while loops remain.
    return repeats != 0;
  }

  public void paint(Graphics g) {
    if (sheet != null && frameLength != 0) {
      int sprite = sheet.cells[cellBase + cellIndex] >>> 22;
      sheet.draw(g, sprite, x, y, flags);
      priority = 0;
    }
  }

  public void paintOffset(Graphics g, int dx, int dy, int xform) {
    x += dx;
    y += dy;
    // The shift and the xor transform apply to this paint only and are undone afterwards.
    flags ^= xform;

    paint(g);

    x -= dx;
    y -= dy;
    flags ^= xform;
  }

  public SpriteFrame getFrame() {
    if (frame == null) {
      frame = sheet.getFrame(frameIndex);
    }
    return frame;
  }

  public int getWidth(int type) {
    return getFrame().getWidth(type);
  }

  public int getHeight(int type) {
    return getFrame().getHeight(type);
  }

  public int getDeltaX() {
    return x - prevX;
  }

  public int getSpriteIndex() {
    // Top 10 bits of the current cell word.
    return sheet.cells[cellBase + cellIndex] >>> 22;
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = (short) x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = (short) y;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = (byte) flags;
  }

  public void setSheet(Animation sheet) {
    this.sheet = sheet;
  }

  public int getType() {
    return 2;
  }

}
