/*
 * Caches frame sets per slot, keyed by the resource ids in the static sourceIds list, and hands
 * the selected set to a shared glyph painter. show loads a slot on demand and swaps glyphs only
 * when the shown id changes. load fetches a slot again only when its id differs from the one last
 * loaded.
 */
package unnamed;

public class SpriteCache {
  public static SpriteCache instance = null;
  public static int[] sourceIds;
  public GlyphFont painter;
  public StringTable frameData;
  private Constants resources;
  private int[] loadedIds;
  private int currentId;
  private int shownId;
  private Frame[][] loadedImages;

  public SpriteCache() {
    this.resources = Constants.getInstance();
    this.painter = new GlyphFont();
  }

  public static SpriteCache getInstance() {
    if (instance == null) {
      instance = new SpriteCache();
    }
    return instance;
  }

  /**
   * Copies the ids, so later changes to the caller's array don't affect the cache.
   */
  public void setSourceIds(int[] ids) {
    sourceIds = new int[ids.length];
    for (int i = 0; i < ids.length; i++) {
      sourceIds[i] = ids[i];
    }
  }

  public void show(int index) {
    painter.setAlignment(5);
    if (loadedImages == null || loadedImages[index] == null) {
      load(index);
    }
    if (shownId != loadedIds[index]) {
      shownId = loadedIds[index];
      painter.setGlyphs(loadedImages[index]);
    }
  }

  public void load(int index) {
    if (sourceIds == null) {
      return;
    }
    // The arrays are sized from sourceIds on first load, so setSourceIds must come first.
    if (loadedIds == null) {
      loadedIds = new int[sourceIds.length];
    }
    if (loadedImages == null) {
      loadedImages = new Frame[sourceIds.length][];
    }
    if (loadedIds[index] != sourceIds[index]) {
      loadedImages[index] = null;
      loadedIds[index] = sourceIds[index];
      loadedImages[index] = ResourceLoader.loadFrames(loadedIds[index]);
      ResourceLoader.resetLoader();
    }
  }

  public void setCurrentId(int currentId) {
    this.currentId = currentId;
    frameData = ResourceLoader.openReader(this.currentId);
    ResourceLoader.resetLoader();
  }
}
