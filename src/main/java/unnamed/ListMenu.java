/*
 * Scrolls and draws a row of text entries on top of ListBase, wrapping from either end to the
 * other. Both scroll methods move the first visible index and reset the cursor when they wrap, and
 * paintItems draws an icon and centred text for each filled slot, then the frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListMenu extends ListBase
{

    @Override
    public void scrollForward() {
        if (this.scrollable) {
            // With 7 entries and 4 visible, top steps through 0 to 3, then wraps to 0 with the
            // cursor on entry 0.
            if (this.top + this.visibleCount < this.spriteCount) {
                ++this.top;
            }
            else {
                this.top = 0;
                this.cursor = 0;
            }
        }
    }

    @Override
    public void scrollBack() {
        if (this.scrollable) {
            --this.top;
            if (this.top < 0) {
                // Stepping back from top 0 with 7 entries and 4 visible wraps top to 3 and puts
                // the cursor on the last entry, 6.
                this.top = this.spriteCount - this.visibleCount;
                this.cursor = this.spriteCount - 1;
            }
        }
    }

    @Override
    public void paintItems(final Graphics graphics) {
        graphics.setColor(0);
        if (this.visible) {
            this.spriteCache.show(1);
            for (int i = 0; i < this.visibleCount; ++i) {
                // Slots past the end of a short list are left empty.
                if (i < this.spriteCount) {
                    final int stringWidth = this.spriteCache.painter.stringWidth(this.spriteCache.frameData.getString(this.ids[this.top + i]));
                    // x is measured from the 240 edge, so slot i lies one cell width plus gap
                    // further from it than slot i-1. The text is centred against rowHeight using
                    // its stringWidth.
                    this.icon.draw(graphics, 240 - (this.startX + this.cellWidth + (this.cellWidth + this.cellGap) * i) - this.margin[1], this.baseY + this.rowOffset - this.margin[0], 5);
                    this.spriteCache.painter.drawString(graphics, this.spriteCache.frameData.getString(this.ids[this.top + i]), 240 - (this.startX + this.cellWidth + (this.cellGap - this.spriteCache.painter.getHeight()) / 2 + (this.cellWidth + this.cellGap) * i) - this.margin[1], this.baseY + this.rowOffset + (this.rowHeight - stringWidth) / 2 - this.margin[0], 20);
                }
            }
            this.paintFrame(graphics);
        }
    }
}
