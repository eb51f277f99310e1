/*
 * Describes one frame of an animation sheet by index and bounding box. It reports the frame's
 * offset and size under the draw flags and passes drawing, rect and hitbox queries on to the
 * sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame extends Widget {
  private final Animation sheet;
  private final short index;
  public final short left;
  public final short top;
  public final short width;
  public final short height;

  /**
   * Bounds are stored as shorts, so values outside the short range wrap.
   */
  SpriteFrame(Animation sheet, int index, int[] bounds) {
    this.sheet = sheet;
    this.index = (short) index;
    this.left = (short) bounds[0];
    this.top = (short) bounds[1];
    this.width = (short) bounds[2];
    this.height = (short) bounds[3];
  }

  // Flag 4 swaps the axes, flags 1 and 2 mirror them.
  public int getOffsetX(int flags) {
    if ((flags & 4) != 0) {
      return (flags & 1) == 0 ? (int) this.top : -(this.top + this.height);
    }
    // Mirroring moves the offset to the far edge: left 3 and width 10 with flag 2 give -(3 + 10) =
    // -13.
    return (flags & 2) == 0 ? (int) this.left : -(this.left + this.width);
  }

  public int getOffsetY(int flags) {
    if ((flags & 4) != 0) {
      return (flags & 2) == 0 ? (int) this.left : -(this.left + this.width);
    }
    return (flags & 1) == 0 ? (int) this.top : -(this.top + this.height);
  }

  /**
   * Swapping the axes exchanges the reported width and height.
   */
  public int getWidth(int flags) {
    return (flags & 4) == 0 ? (int) this.width : (int) this.height;
  }

  public int getHeight(int flags) {
    return (flags & 4) == 0 ? (int) this.height : (int) this.width;
  }

  public void draw(Graphics graphics, int x, int y, int flags) {
    this.sheet.draw(graphics, this.index, x, y, flags);
  }

  public int fill(int flags, int[] out, int start) {
    return this.sheet.getRect(this.index, flags, out, start);
  }

  public int fill(int flags, HitBox[] boxes, int start) {
    return this.sheet.getHitBoxes(this.index, flags, boxes, start);
  }

  /**
   * A negative index has no rects.
   */
  public int getRectCount() {
    return this.index < 0 ? 0 : this.sheet.getRectCount(this.index);
  }

  public int getFrameCount() {
    return 1;
  }
}
