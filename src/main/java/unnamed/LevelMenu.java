package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelMenu extends Actor
{
    private Form form;
    private int level;
    private int page;
    private int savedMode;
    private int spareRows;
    private Input pointer;
    private int[][] slotRects;
    private KeyState keys;

    public LevelMenu() {
        this.pointer = Input.getInstance();
        this.slotRects = new int[2][5];
        this.keys = KeyState.getInstance();
        this.updateLevelInfo();
        this.page = 0;
        this.setScreenId(29);
        this.addSprite(3085, 3078, 0, 160, 120);
        this.addSprite(3085, 3078, 0, 160, 120);
        this.setColumns(1);
        this.readSlot(0, Actor.slotBuffer, 2);
        this.slotRects[0] = Actor.slotBuffer;
        this.pointer.setRegion(this.slotRects[0]);
        this.addHighlight(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.readSlot(1, Actor.slotBuffer, 2);
        this.slotRects[1] = Actor.slotBuffer;
        this.pointer.setSecondaryRegion(this.slotRects[1]);
        this.addHighlight(3085, 3078, 1, Actor.slotBuffer[0] + Actor.slotBuffer[2], Actor.slotBuffer[1]);
        this.setColumns(3);
        this.readSlot(0, Actor.slotBuffer, 0);
        this.addSprite(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.readSlot(0, Actor.slotBuffer, 1);
        this.addSprite(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.readSlot(1, Actor.slotBuffer, 0);
        this.addSprite(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.readSlot(1, Actor.slotBuffer, 1);
        this.addSprite(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        (this.form = new Form()).setItemCount(11);
        this.setCell(0, 8);
        this.setCell(1, 6);
        for (int i = 0; i < 4; ++i) {
            Actor.slotBuffer = this.loadRect(4 + i);
            for (int j = 0; j < 4; ++j) {
                this.addSprite(7197, 7182, 9, Actor.slotBuffer[0 + j * 5] + Actor.slotBuffer[2 + j * 5] / 2, Actor.slotBuffer[1 + j * 5] + Actor.slotBuffer[3 + j * 5] / 2);
            }
            this.addSprite(8208, 8199, 0, Actor.slotBuffer[25] + Actor.slotBuffer[27] / 2, Actor.slotBuffer[26] + Actor.slotBuffer[28] / 2);
            this.form.addLabel("", Actor.slotBuffer[20], Actor.slotBuffer[21], Actor.slotBuffer[22], Actor.slotBuffer[23]);
            this.form.setState(i, 1);
            this.form.setVisible(i, true);
            this.setCell(4 + i, 3);
        }
        this.addHighlight(4108, 4101, 1, 160 + this.getOffset(1), 0);
        final int[] array = {0, 58, 59, 60};
        final char[] array2 = { 'A', 'B', 'C' };
        for (int k = 0; k < 7; ++k) {
            if (k == 0) {
                this.readSlot(0, Actor.slotBuffer, k);
                this.form.addIcon(array[k], Actor.slotBuffer[0], Actor.slotBuffer[1], Actor.slotBuffer[2], Actor.slotBuffer[3]);
                this.form.setState(k + 4, 0);
            }
            else if (k < 4) {
                this.readSlot(0, Actor.slotBuffer, k);
                this.form.addIconAt(array[k], Actor.slotBuffer[0], Actor.slotBuffer[1]);
                this.form.setState(k + 4, 1);
            }
            else {
                this.readSlot(0, Actor.slotBuffer, k + 2);
                this.form.addLabel(new StringBuffer().append(array2[k - 4]).toString(), Actor.slotBuffer[0], Actor.slotBuffer[1], Actor.slotBuffer[2], Actor.slotBuffer[3]);
                this.form.setState(k + 4, 0);
            }
        }
        this.refreshItems();
        this.savedMode = this.mode;
    }

    public void updateLevelInfo() {
        this.level = LevelScene.levelIndex + LevelScene.stageIndex;
        if (this.level + LevelScene.difficulty >= 30) {
            this.spareRows = 30 - this.level - 1;
        }
        else {
            this.spareRows = LevelScene.difficulty;
        }
        this.level += this.spareRows;
    }

    public void setPopupVisible(final boolean b) {
        if (b) {
            this.setCell(0, 7);
            this.mode = 2;
        }
        else {
            this.setCell(0, 8);
            this.form.setStyle(12);
            this.mode = this.savedMode;
            this.page = 0;
            this.refreshItems();
        }
        this.form.setVisible(!b);
    }

    public void refreshItems() {
        for (int i = 0; i < 4; ++i) {
            // The first page starts two rows early; row -1 holds the fixed header entry.
            final int n = this.page * 4 + i - 2;
            if (n >= 0 && n < SpinScreen.bonusRange[this.level]) {
                if (this.level != 0 && (SpinScreen.bonusRange[this.level] <= SpinScreen.bonusRange[this.level - 1] || n < SpinScreen.bonusRange[this.level - 1])) {
                    this.setCell(4 + i, 1);
                }
                else {
                    this.setCell(4 + i, 2);
                }
                for (int j = 0; j < 4; ++j) {
                    if (j < LevelScene.comboTable[n].length) {
                        this.setCell(8 + i * 5 + j, LevelScene.comboTable[n][j]);
                    }
                    else {
                        this.setCell(8 + i * 5 + j, 9);
                    }
                }
                this.setCell(8 + i * 5 + 4, n + 1);
                this.form.setText(i, new StringBuffer("$").append(SpinScreen.scoreValues[n]).toString());
            }
            else if (n == -1) {
                this.setCell(4, 2);
                this.setCell(5, 3);
                for (int k = 0; k < 4; ++k) {
                    if (k < LevelScene.comboTable[5].length) {
                        this.setCell(8 + k, LevelScene.comboTable[5][k]);
                    }
                    else {
                        this.setCell(8 + k, 9);
                    }
                }
                for (int l = 0; l < 4; ++l) {
                    this.setCell(13 + l, 9);
                }
                this.setCell(12, 6);
                this.setCell(17, 0);
                this.form.setText(0, "$XXX");
                this.form.setText(1, "");
            }
            else {
                this.setCell(4 + i, 3);
                for (int n2 = 0; n2 < 4; ++n2) {
                    this.setCell(8 + i * 5 + n2, 9);
                }
                this.setCell(8 + i * 5 + 4, 0);
                this.form.setText(i, "");
            }
        }
        if (this.page == 0) {
            this.setCell(0, 8);
            this.setCell(2, 0);
            this.form.setStyle(11);
        }
        else {
            this.setCell(0, 5);
            this.setCell(2, 1);
            this.form.setStyle(4);
        }
        if ((this.page + 1) * 4 - 2 < SpinScreen.bonusRange[this.level]) {
            this.setCell(3, 1);
        }
        else {
            this.setCell(3, 0);
        }
    }

    @Override
    public void paint(final Graphics graphics) {
        super.paint(graphics);
        if (this.form != null && this.form.isVisible()) {
            this.form.paint(graphics);
        }
    }

    public void update() {
        this.tick();
        boolean pageBack = false;
        boolean pageForward = false;
        boolean closeRequested = false;
        boolean pageChanged = false;
        if (this.pointer.pressed[0]) {
            Actor.slotBuffer[0] = this.pointer.getX(0);
            Actor.slotBuffer[1] = this.pointer.getY(0);
            Actor.slotBuffer[2] = 1;
            Actor.slotBuffer[3] = 1;
            if (this.hitRegion(28, 0, Actor.slotBuffer)) {
                LevelScene.pauseFlag = false;
            }
            else if (this.hitRegion(0, 4, Actor.slotBuffer)) {
                pageBack = true;
            }
            else if (this.hitRegion(1, 2, Actor.slotBuffer)) {
                pageForward = true;
            }
        }
        if (pageBack) {
            if (this.page > 0) {
                --this.page;
                pageChanged = true;
            }
        }
        else if (pageForward) {
            if ((this.page + 1) * 4 - 2 < SpinScreen.bonusRange[this.level]) {
                ++this.page;
                pageChanged = true;
            }
        }
        else if (closeRequested) {
            LevelScene.pauseFlag = false;
        }
        if (pageChanged) {
            this.refreshItems();
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.form != null) {
            this.form.release();
            this.form = null;
        }
    }
}
