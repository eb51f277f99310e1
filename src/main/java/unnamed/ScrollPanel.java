/*
 * Shows a vertically scrollable list of item frames from a sprite sheet and registers their touch
 * areas with Input. enter reloads the sheet only when the requested map changes and resets scroll
 * and hover. render sets up the input regions, per-item zones and scroll range, and paint draws
 * each item, using the animated sprite for the hovered item while input 0 is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollPanel extends Form {
  private AnimatedSprite animation;

  public void enter(int index) {
    super.enter(index);
    int[] scratch = new int[5];
    layout.fill(0, scratch, 1);
    ready = true;
    // When the map is already current, the sheet and animation from the previous entry are reused.
    if (currentMapId != requestedMapId) {
      currentMapId = requestedMapId;
      SheetCache.load(currentMapId, mapSet);
      mapColumns = SheetCache.getAnimationCount();
      mapIndex = SheetCache.getIndex();
      frame = SheetCache.sheets[mapIndex].getFrame(9);
      animation = new AnimatedSprite();
      animation.setSheet(SheetCache.sheets[mapIndex]);
      animation.setFlags(5);
      animation.setFrame(3);
    }
    // The panel size comes from frame 9 of the sheet.
    setSize(frame.getWidth(0), frame.getHeight(0));
    scrollOffset = 0;
    hoveredIndex = -1;
    touchX = 0;
    touchY = 0;
    pressedIndex = 0;
  }

  public void render() {
    visible = true;
    setSize(frame.getWidth(0), frame.getHeight(0));
    int[] viewport = { 0, 0, 320, 240 };
    Input.getInstance().clear();
    Input.getInstance().setOffsetY(0);
    // The viewport's upper and lower halves become the two input regions.
    Input.getInstance().addRegion0(getLeftViewport());
    Input.getInstance().addRegion1(getRightViewport());
    Input.getInstance().initZones(spriteCount, buildSpriteRects(), viewport);
    int scrollX = 0;
    int scrollY = 0;
    // The scroll range goes negative by the overflow: 8 items with scrollLimit 5, itemWidth 40 and
    // itemGap 8 give -(3 * 48) = -144.
    if (spriteCount > scrollLimit) {
      scrollY = (spriteCount - scrollLimit) * (itemWidth + itemGap) * -1;
    }
    Input.getInstance().setBounds(0, scrollX, 0, scrollY);
  }

  /**
   * Item i uses layout rect i + 3, shifted by the panel offset; paint computes the same rects, so
   * zones and drawing line up.
   */
  public int[][] buildSpriteRects() {
    int[][] sprites = new int[spriteCount][5];
    for (int i = 0; i < spriteCount; i++) {
      layout.fill(0, sprites[i], i + 3);
      sprites[i][0] += offsetX;
      sprites[i][1] += offsetY;
    }
    return sprites;
  }

  public int[] getLeftViewport() {
    int[] viewport = new int[5];
    viewport[0] = viewportX;
    viewport[1] = viewportY;
    viewport[2] = viewportWidth;
    viewport[3] = viewportHeight / 2;
    return viewport;
  }

  public int[] getRightViewport() {
    int[] viewport = new int[5];
    viewport[0] = viewportX;
    viewport[1] = viewportY + viewportHeight / 2;
    viewport[2] = viewportWidth;
    viewport[3] = viewportHeight / 2;
    return viewport;
  }

  /**
   * Regions are added or cleared only when the state really changes, so repeated calls don't
   * register them twice.
   */
  public void setActive(boolean active) {
    if (isActive() == active) {
      return;
    }
    super.setActive(active);
    if (active) {
      Input.getInstance().addRegion0(getLeftViewport());
      Input.getInstance().addRegion1(getRightViewport());
    } else {
      Input.getInstance().clearRegion0(getLeftViewport());
      Input.getInstance().clearRegion1(getRightViewport());
    }
  }

  public void update() {
    if (animation != null) {
      animation.animate(Clock.delta);
    }
  }

  public void paint(Graphics graphics) {
    super.paint(graphics);
    if (visible) {
      spriteCache.show(0);
      int[][] rects = new int[spriteCount][5];
      for (int i = 0; i < spriteCount; i++) {
        if (i < spriteCount) {
          layout.fill(0, rects[i], i + 3);
          rects[i][0] += offsetX;
          rects[i][1] += offsetY;
          // The screen is drawn rotated, so x and y are swapped.
          if (i == hoveredIndex && Input.getInstance().pressed[0]) {
            if (animation.getFrameIndex() != i) {
              animation.setFrame(i);
            }
            animation.setX(240 - rects[i][1]);
            animation.setY(rects[i][0]);
            animation.paint(graphics);
          } else {
            // Item frames are every fourth frame, starting at 3.
            SpriteFrame item = SheetCache.sheets[mapIndex].getFrame(3 + i * 4);
            item.draw(graphics, 240 - rects[i][1], rects[i][0], 5);
          }
        }
      }
      return;
    }
  }
}
