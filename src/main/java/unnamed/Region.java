package unnamed;

/**
 * Base menu element with position, visibility, touch state, and pending updates.
 */
public class Region {
    public byte type;
    public byte layer;

    // --- Position ---
    /** Left edge X position. */
    public int x;
    /** Top edge Y position. */
    public int y;
    /** Width in pixels. */
    public int width;
    /** Height in pixels. */
    public int height;

    // --- Flags ---
    public byte flags;
    public int id;
    /** Whether the region is visible. */
    public boolean visible;
    /** Whether user can interact with this region. */
    public boolean enabled;
    boolean[] states;
    boolean changed;
    boolean[] dirtyFlags;
    int count;
    short mask;
    long lastTouchMillis;
    /**
     * Static, so swaps on every Region serialize on one monitor.
     */
    private static final Object lock = new Object();
    boolean locked;
    Handler owner;
    byte pending;
    boolean pendingFlag;
    boolean pendingFlag2;
    byte prevPending;
    boolean prevFlag;
    boolean prevFlag2;

    public Region(byte type, byte layer) {
        this.type = type;
        this.layer = layer;
        // Only visibility defaults on; enabled stays false until set.
        this.visible = true;
        this.lastTouchMillis = System.currentTimeMillis();
    }

    /**
     * Factory method for creating a positioned region of type 1.
     */
    public static Region create(byte layer, int x, int y, int w, int h) {
        Region r = new Region((byte) 1, layer);
        r.x = x;
        r.y = y;
        r.width = w;
        r.height = h;
        return r;
    }

    /**
     * Hit-test: returns true if the given point is within the region bounds.
     */
    public boolean contains(int px, int py) {
        // Bounds are half-open, so x=10 and width=5 hit 10 to 14 but not 15; a zero or negative
        // size never hits.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * Copies the pending state into the previous-state fields and clears
     * the pending value and second flag, under the shared lock.
     */
    void swapPending() {
        synchronized (lock) {
            prevPending = pending;
            prevFlag = pendingFlag;
            prevFlag2 = pendingFlag2;
            // pendingFlag is left set, so it carries into the next swap, while pending and
            // pendingFlag2 start over.
            pending = 0;
            pendingFlag2 = false;
        }
    }
}
