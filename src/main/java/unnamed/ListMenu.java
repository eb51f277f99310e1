package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListMenu extends ListBase
{

    @Override
    public void scrollForward() {
        if (this.scrollable) {
            final int cursor = this.cursor + 1;
            if (this.top + this.visibleCount < this.itemCount) {
                ++this.top;
            }
            else {
                final int n = 0;
                this.top = n;
                this.cursor = n;
            }
        }
    }

    @Override
    public void scrollBack() {
        if (this.scrollable) {
            final int cursor = this.cursor - 1;
            --this.top;
            if (this.top < 0) {
                this.top = this.itemCount - 1;
                this.cursor = this.itemCount - 1;
            }
        }
    }

    @Override
    public void paintItems(final Graphics graphics) {
        graphics.setColor(0);
        if (this.visible) {
            this.game.show(1);
            for (int i = 0; i < this.visibleCount; ++i) {
                if (i < this.itemCount) {
                    final int stringWidth = this.game.painter.stringWidth(this.game.frameData.getText(this.ids[this.top + i]));
                    this.icon.draw(graphics, 240 - (this.startX + this.cellWidth + (this.cellWidth + this.cellGap) * i) - this.margin[1], this.baseY + this.rowOffset - this.margin[0], 5);
                    this.game.painter.drawString(graphics, this.game.frameData.getText(this.ids[this.top + i]), 240 - (this.startX + this.cellWidth + (this.cellGap - this.game.painter.getHeight()) / 2 + (this.cellWidth + this.cellGap) * i) - this.margin[1], this.baseY + this.rowOffset + (this.rowHeight - stringWidth) / 2 - this.margin[0], 20);
                }
            }
            this.paintFrame(graphics);
        }
    }
}
