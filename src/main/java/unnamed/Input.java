/*
 * Tracks a single touch from the Events queue as press, move and release state, a drag offset, and
 * hit tests against rectangles. update (or tick) runs once per frame. It first closes out a touch
 * released on the previous update by adding its drag to the clamped offset, then reads up to 20
 * queued events. Rectangles arrive as {y, x, height, width}, and x is mirrored across a width of
 * 240, both in getX and when zones and regions are built. The region methods register or remove
 * Region sprites in SpriteManager, each method using its own fixed sprite type.
 */
package unnamed;

/**
 * This is a singleton class and should never be created elsewhere.
 */
public class Input {

  /**
   * Created lazily by getInstance.
   */
  public static Input instance;

  private Region[] regions;

  /**
   * Per-touch arrays; reset allocates them for one touch, and every loop here runs over that
   * single index.
   */
  private int[] startX;
  private int[] startY;
  private int[] prevX;
  private int[] prevY;
  private int[] curX;
  private int[] curY;
  /**
   * Bounds that update uses to clamp the drag offset.
   */
  private int maxX;
  private int maxY;
  private int minX;
  private int minY;
  private int offsetX;
  private int offsetY;
  /**
   * pressed is true while the touch is down; released is true from the release event until the
   * next update consumes it.
   */
  public boolean[] pressed;
  public boolean[] released;
  /**
   * started is true only for a press that follows an idle state; a move or a second press without
   * a release clears it.
   */
  public boolean[] started;
  public boolean[] idle;

  /**
   * Zones are tested only when the point is inside fallback.
   */
  private HitBox[] zones;
  private HitBox fallback;
  
  public Input() {
    reset();
  }

  public void reset() {
    Events.setEnabled(true);
    Events.setFiltered(true);
    
    startX = new int[1];
    startY = new int[1];
    prevX = new int[1];
    prevY = new int[1];
    curX = new int[1];
    curY = new int[1];
    pressed = new boolean[1];
    released = new boolean[1];
    started = new boolean[1];
    idle = new boolean[1];
    
    for (int i = 0; i < 1; ++i) {
      pressed[i] = false;
      released[i] = false;
      started[i] = false;
      // idle starts true, so the first press counts as started.
      idle[i] = true; 
    }
    
    maxX = 0;
    maxY = 0;
    minX = 0;
    minY = 0;
    offsetX = 0;
    offsetY = 0;
  }

  public static Input getInstance() {
    if (instance == null) {
      instance = new Input();
    }
    return instance;
  }

  public void setOffsetY(int offset) {
    offsetY = offset;
  }

  public void clearPosY() {
    offsetY = 0;
    for (int i = 0; i < 1; ++i) {
      curY[i] = 0;
      prevY[i] = 0;
      startY[i] = 0;
    }
  }

  public void clearPosX() {
    offsetX = 0;
    for (int i = 0; i < 1; ++i) {
      curX[i] = 0;
      startX[i] = 0;
      prevX[i] = 0;
    }
  }

  public int getY(int touch) {
    return curY[touch];
  }

  public int getX(int touch) {
    // Mirrors x: a raw 40 reads as 200.
    return 240 - curX[touch];
  }

  /**
   * Returns the index of the first zone holding the touch point, or -1 when no zones are set up or
   * the point lies outside fallback. Raw coordinates are used because the zones were mirrored when
   * they were built.
   */
  public int hitZone(int touch) {
    int result;
    if (zones != null) {
      result = 0;
      if (fallback.containsPoint(curX[touch], curY[touch])) {
        result = 1;
      }
      if (result != 0) {
        int n = zones.length;
        for (int i = 0; i < n; ++i) {
          result = 0;
          if (zones[i].containsPoint(curX[touch], curY[touch])) {
            result = 1;
          }
          if (result != 0) {
            return i;
          }
        }
        return -1;
      }
    }
    return -1;
  }

  public int pressedZone(int touch) {
    int zone = hitZone(touch);

    if (zone != -1) {
      if (pressed[touch]) {
        return zone;
      }
    }

    return -1;
  }

  /**
   * Reports a zone only between the release event and the next update, which clears released.
   */
  public int releasedZone(int touch) {
    int zone = hitZone(touch);
    
    if (zone != -1) {
      if (!pressed[touch]) {
        if (released[touch]) {
          return zone;
        }
      }
    }
    
    return -1;
  }

  public void setBounds(int maxX, int maxY, int minX, int minY) {
    this.maxX = maxX;
    this.maxY = maxY;
    this.minX = minX;
    this.minY = minY;
  }

  public void update() {
    int relX;
    int relY;
    for (int i = 0; i < 1; ++i) {
      if (released[i]) {
        offsetX += curX[i] - startX[i];
        offsetY += curY[i] - startY[i];
        
        // Keeps cur plus offset within min and max: with minX 0, curX 50 and an offset of -80, the
        // offset becomes -50.
        if (curX[i] + offsetX < minX) {
          offsetX = minX - curX[i];
        } else if (curX[i] + offsetX > maxX) {
          offsetX = maxX - curX[i];
        }
        if (offsetY + curY[i] < minY) {
          offsetY = minY - curY[i];
        } else if (offsetY + curY[i] > maxY) {
          offsetY = maxY - curY[i];
        }
        
        // Positions are zeroed so the next drag starts from nothing.
        startX[i] = 0;
        prevY[i] = 0;
        startY[i] = 0;
        prevX[i] = 0;
        curX[i] = 0;
        curY[i] = 0;
        pressed[i] = false;
        released[i] = false;
      }
    }

    // At most 20 events are read per call; the rest wait for the next update.
    for (int i = 0; i < 20 && Events.hasNext(); ++i) {
      // The id indexes the per-touch arrays, which hold one touch, so it has to be 0.
      byte id = Events.nextId();
      // Type 1 is a press, 2 a move and 3 a release; other types are skipped.
      switch (Events.nextType()) {
        case 1:
          pressed[id] = true;
          released[id] = false;

          if (idle[id]) {
            started[id] = true;
            idle[id] = false;
          } else {
            started[id] = false;
          }

          relX = Events.nextX();
          relY = Events.nextY();
          startX[id] = relX;
          startY[id] = relY;
          prevX[id] = relX;
          prevY[id] = relY;
          curX[id] = relX;
          curY[id] = relY;
          break;

        case 2:
          if (!idle[id]) {
            started[id] = false;
          }

          prevX[id] = curX[id];
          prevY[id] = curY[id];
          curX[id] = Events.nextX();
          curY[id] = Events.nextY();
          break;

        case 3: {
          pressed[id] = false;
          released[id] = true;
          idle[id] = true;
          
          prevX[id] = curX[id];
          prevY[id] = curY[id];
          curX[id] = Events.nextX();
          curY[id] = Events.nextY();
        } break;
      }
    }
  }

  /**
   * Points on an edge count as inside.
   */
  public boolean contains(int[] rect, int touch) {
    // rect is {y, x, height, width}, compared against getY() and getX().
    if (getY(touch) < rect[0]) {
      return false;
    }
    if (getY(touch) > rect[0] + rect[2]) {
      return false;
    }
    if (getX(touch) < rect[1]) {
      return false;
    }
    if (getX(touch) > rect[1] + rect[3]) {
      return false;
    }
    return true;
  }

  public void addRegion0(int[] rect) {
    if (rect[2] != 0 && rect[3] != 0) {
      if (regions == null) {
        regions = new Region[4];
      }
      // The rect is passed as mirrored x (240 minus x minus width), then y, width and height.
      regions[0] = Region.create((byte) 5, 240 - rect[1] - rect[3], rect[0], rect[3], rect[2]);
      SpriteManager.addSprite(regions[0]);
    }

    if (regions != null) {
      // The slot is cleared again right away, so regions does not hold the new sprite.
      regions[0] = null;
    }
  }

  /**
   * Removes every sprite of type 5, not only the one addRegion0 added; an empty rect removes
   * nothing.
   */
  public void clearRegion0(int[] rect) {
    if (rect[2] != 0 && rect[3] != 0) {
      Region sprite;
      Region[] n = new Region[SpriteManager.countSprites((byte) 5)];
      SpriteManager.collectSprites(n, (byte) 5);
      
      for (int i = 0; i < n.length; ++i) {
        sprite = n[i];
        SpriteManager.removeSprite(sprite);
      }
    }

  }

  public void addRegion1(int[] rect) {
    if (rect[2] != 0 && rect[3] != 0) {
      if (regions == null) {
        regions = new Region[4];
      }
      // Same as addRegion0, with sprite type 2 in slot 1.
      regions[1] = Region.create((byte) 2, 240 - rect[1] - rect[3], rect[0], rect[3], rect[2]);
      SpriteManager.addSprite(regions[1]);
    }

    if (regions != null) {
      regions[1] = null;
    }
  }

  public void clearRegion1(int[] rect) {
    // Removes every sprite of type 2.
    if (rect[2] != 0 && rect[3] != 0) {
      Region sprite;
      Region[] n = new Region[SpriteManager.countSprites((byte) 2)];
      SpriteManager.collectSprites(n, (byte) 2);
      
      for (int i = 0; i < n.length; ++i) {
        sprite = n[i];
        SpriteManager.removeSprite(sprite);
      }
    }

  }

  public void addRegion2(int[] rect) {
    if (rect[2] != 0 && rect[3] != 0) {
      if (regions == null) {
        regions = new Region[4];
      }
      // Same as addRegion0, with sprite type 1 in slot 2.
      regions[2] = Region.create((byte) 1, 240 - rect[1] - rect[3], rect[0], rect[3], rect[2]);
      SpriteManager.addSprite(regions[2]);
    }

    if (regions != null) {
      regions[2] = null;
    }
  }

  public void clearRegion2(int[] rect) {
    // Removes every sprite of type 1.
    if (rect[2] != 0 && rect[3] != 0) {
      Region sprite;
      Region[] n = new Region[SpriteManager.countSprites((byte) 1)];
      SpriteManager.collectSprites(n, (byte) 1);
      
      for (int i = 0; i < n.length; ++i) {
        sprite = n[i];
        SpriteManager.removeSprite(sprite);
      }
    }

  }

  public void addRegion3(int[] rect) {
    if (rect[2] != 0 && rect[3] != 0) {
      if (regions == null) {
        regions = new Region[4];
      }
      // Same as addRegion0, with sprite type 6 in slot 3.
      regions[3] = Region.create((byte) 6, 240 - rect[1] - rect[3], rect[0], rect[3], rect[2]);
      SpriteManager.addSprite(regions[3]);
    }

    if (regions != null) {
      regions[3] = null;
    }
  }

  public void clearRegion3(int[] rect) {
    // Removes every sprite of type 6.
    if (rect[2] != 0 && rect[3] != 0) {
      Region sprite;
      Region[] n = new Region[SpriteManager.countSprites((byte) 6)];
      SpriteManager.collectSprites(n, (byte) 6);
      
      for (int i = 0; i < n.length; ++i) {
        sprite = n[i];
        SpriteManager.removeSprite(sprite);
      }
    }

  }

  /**
   * Each row of data, and fallbackData, is {y, x, height, width}.
   */
  public void initZones(int length, int[][] data, int[] fallbackData){
    zones = new HitBox[data.length];
    for (int i = 0; i < zones.length; ++i) {
      zones[i] = new HitBox();
      zones[i].setBounds(240 - data[i][1]- data[i][3],  data[i][0], data[i][3], data[i][2]);
    }

    fallback = new HitBox();
    fallback.setBounds(240 - fallbackData[1] - fallbackData[3], fallbackData[0], fallbackData[3], fallbackData[2]);
  }

  public void tick() {
    update();
  }
  
  public void clear() {
    SpriteManager.removeSpritesByType((byte) 0);
    regions = null;
  }
  
}
