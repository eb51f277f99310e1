/*
 * Draws a loading screen with a segmented or continuous progress bar through one shared instance.
 * The setters configure images, colours, text and per-mode flag rows; setMaximum starts a run at
 * value 0, increment advances it, and reset hides the bar by pushing value past maximum. paint
 * draws every enabled layer only while value is 0, and after that it only adds bar fill on top of
 * what is already on screen. flags[mode] selects the layers: index 0 tiled background, 1 solid
 * fill, 2 icon, 3 text, 4 bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends Clock
{
    public static ProgressBar instance;
    private int backgroundId;
    private int fillColor;
    private int[] iconIds;
    private int textX;
    private int textY;
    private int[] barColors;
    private int maximum;
    private int value;
    /**
     * Row of flags used by paint.
     */
    private int mode;
    private boolean[][] flags;
    /**
     * Length of one bar cell along the 320-pixel axis.
     */
    private int cellSize;
    private int cellBase;
    private int[] origin;
    private int step;
    private boolean continuous;
    private SpriteCache game;

    public ProgressBar() {
        this.iconIds = new int[2];
        this.barColors = new int[2];
        this.flags = new boolean[3][5];
        this.origin = new int[2];
        this.cellBase = 18;
        // With cellBase 18, the 11-cell frame (198 pixels) is centred at (320-198)/2 = 61. The
        // other coordinate is 240-(6/2+36) = 201, since 240 % 18 is 6.
        this.origin[0] = (320 - this.cellBase * 11) / 2;
        this.origin[1] = 240 - (240 % this.cellBase / 2 + this.cellBase * 2);
        this.cellSize = this.cellBase;
        this.step = 10;
        // value 1 is above maximum 0, so paint draws nothing until setMaximum is called.
        this.value = 1;
        this.maximum = 0;
        this.game = SpriteCache.getInstance();
        this.continuous = false;
    }

    public static ProgressBar getInstance() {
        if (ProgressBar.instance == null) {
            ProgressBar.instance = new ProgressBar();
        }
        return ProgressBar.instance;
    }

    public void setDivisions(int abs) {
        // Every choice fills the same 180 pixels: 1 gives 10 cells of 18, 2 gives 20 cells of 9,
        // and 3 gives 30 cells of 6. 0 means one continuous run of 180 pixels, and values above 3
        // act as 3.
        this.continuous = (abs == 0);
        if (abs > 3) {
            abs = 3;
        }
        if (!this.continuous) {
            this.cellSize = this.cellBase / abs;
            this.step = 10 * abs;
        }
        else {
            this.step = this.cellBase * 10;
        }
    }

    public void setBackgroundId(final int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }

    public void setIconIds(final int n, final int n2) {
        this.iconIds[0] = n;
        this.iconIds[1] = n2;
    }

    public void setTextPosition(final int textX, final int textY) {
        this.textX = textX;
        this.textY = textY;
    }

    public void setBarColors(final int n, final int n2) {
        this.barColors[0] = n;
        this.barColors[1] = n2;
    }

    public void setFlagRows(final int n) {
        // The new array clears every flag, so setFlags calls must come after this one.
        this.flags = new boolean[n][5];
    }

    public void setFlags(final int n, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        this.flags[n][0] = b;
        this.flags[n][1] = b2;
        this.flags[n][2] = b3;
        this.flags[n][3] = b4;
        this.flags[n][4] = b5;
    }

    public void setMaximum(final int maximum) {
        this.maximum = maximum;
        this.value = 0;
    }

    public void increment() {
        ++this.value;
    }

    public void reset() {
        this.value = this.maximum + 1;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    @Override
    public void updateState() {
    }

    @Override
    public void paint(final Graphics graphics) {
        if (this.value > this.maximum) {
            return;
        }
        // After the first frame only the newly filled bar cells are drawn.
        if (this.value != 0) {
            if (this.flags[this.mode][4]) {
                graphics.setColor(this.barColors[1]);
                // Filled cells are value*step/maximum: with maximum 40, step 10 and value 12,
                // 120000/40 is 3000, and 3000/1000 gives 3 cells.
                final int n = this.value * this.step * 1000 / this.maximum / 1000;
                graphics.setClip(0, 0, 240, 320);
                if (!this.continuous) {
                    for (int i = 0; i < n; ++i) {
                        // Each cell is one pixel short, which leaves a visible gap between cells.
                        graphics.fillRect(240 - (this.origin[1] + this.cellBase / 2), this.origin[0] + this.cellBase / 2 + this.cellSize * i, this.cellBase, this.cellSize - 1);
                    }
                    if (this.value == this.maximum) {
                        // At completion the last cell is redrawn at full length to close its gap.
                        graphics.fillRect(240 - (this.origin[1] + this.cellBase / 2), this.origin[0] + this.cellBase / 2 + this.cellSize * (n - 1), this.cellBase, this.cellSize);
                    }
                }
                else {
                    // In continuous mode, n is a length in pixels rather than a cell count.
                    graphics.fillRect(240 - (this.origin[1] + this.cellBase / 2), this.origin[0] + this.cellBase / 2, this.cellBase, n);
                }
            }
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        if (this.flags[this.mode][1]) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (this.flags[this.mode][0]) {
            final Frame[] loadFrames = ResourceLoader.loadFrames(this.backgroundId);
            // The bounds are inclusive, so a partly visible tile is still drawn at each edge.
            for (int j = 0; j <= 240 / loadFrames[0].width; ++j) {
                for (int k = 0; k <= 320 / loadFrames[0].height; ++k) {
                    loadFrames[0].draw(graphics, loadFrames[0].width * (j + 1), loadFrames[0].height * k, 5);
                }
            }
        }
        if (this.flags[this.mode][2]) {
            final Frame[] loadFrames2 = ResourceLoader.loadFrames(this.iconIds[0]);
            // An id of -1 draws the loaded frame directly; any other id draws frame 0 of that
            // atlas animation.
            if (this.iconIds[1] == -1) {
                loadFrames2[0].draw(graphics, 120, 160, 5);
            }
            else {
                final Animation atlas = ResourceLoader.getAtlas(this.iconIds[1]);
                atlas.setFrames(loadFrames2);
                atlas.draw(graphics, 0, 120, 160, 5);
            }
        }
        if (this.flags[this.mode][3]) {
            // textY is used as the string index and textX is passed to show. The string is centred
            // along the 320-pixel axis.
            final String text = this.game.frameData.getString(this.textY);
            this.game.show(this.textX);
            this.game.painter.drawString(graphics, text, 240 - this.origin[1] + this.cellBase + this.game.painter.getHeight(), (320 - this.game.painter.stringWidth(text)) / 2, 20);
        }
        if (this.flags[this.mode][4]) {
            graphics.setColor(this.barColors[0]);
            // l runs from 4 to 7, drawing four nested rectangles that form a 4-pixel border around
            // the bar area.
            for (int l = this.cellBase / 4; l < this.cellBase / 2 - 1; ++l) {
                graphics.drawRect(240 - this.origin[1] - this.cellBase + l, this.origin[0] + l, this.cellBase * 2 - l * 2 - 1, this.cellBase * 11 - l * 2 - 1);
            }
            graphics.setColor(this.barColors[1]);
            // At value 0 this is 0 cells, so the bar starts empty. maximum must be positive here
            // because it is a divisor.
            final int n2 = this.value * this.step * 1000 / this.maximum / 1000;
            if (this.continuous) {
                graphics.fillRect(240 - (this.origin[1] + this.cellBase / 2), this.origin[0] + this.cellBase / 2, this.cellBase, n2);
                return;
            }
            for (int n3 = 0; n3 < n2; ++n3) {
                graphics.fillRect(240 - (this.origin[1] + this.cellBase / 2) - 1, this.origin[0] + this.cellBase / 2 + this.cellSize * n3, this.cellBase, this.cellSize);
            }
        }
    }

    @Override
    public void tick() {
    }

    @Override
    public void dispose() {
    }
}
