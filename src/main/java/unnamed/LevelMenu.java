/*
 * Builds and runs a paged table screen. Each of four rows shows up to four combo icons from
 * LevelScene.comboTable, a number sprite and a price label from Customer.dishPrices, and
 * Customer.bonusRange sets how many entries the current level has. The constructor places sprites,
 * registers two pointer regions with Input and fills a Form with the four row labels followed by
 * seven heading labels, then calls refreshItems. update turns pages on pointer releases and calls
 * refreshItems only when the page really changes. setPopupVisible swaps the menu mode and hides or
 * restores the form, paint draws the form over the actor, and release frees the form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelMenu extends Actor
{
    /**
     * Form indexes 0 to 3 are the row labels and 4 to 10 the heading labels, so the style indexes
     * and shown counts used below depend on this order.
     */
    private Form form;
    /**
     * Index into Customer.bonusRange for refreshItems and update, set by updateLevelInfo and never
     * above 29.
     */
    private int level;
    /**
     * Page p covers entries 4p-2 to 4p+1, so page 0 starts with two rows for the header.
     */
    private int page;
    /**
     * menuMode as it was at the end of construction, restored when the popup closes.
     */
    private int savedMode;
    /**
     * Rows added to the level by difficulty, clamped so the level stays below 30.
     */
    private int spareRows;
    private Input pointer;
    /**
     * Holds the two rectangles handed to the pointer regions.
     */
    private int[][] slotRects;
    private KeyState keys;

    public LevelMenu() {
        this.pointer = Input.getInstance();
        this.slotRects = new int[2][5];
        this.keys = KeyState.getInstance();
        this.updateLevelInfo();
        this.page = 0;
        this.setSpriteSet(29);
        this.place(3085, 3078, 0, 160, 120);
        this.place(3085, 3078, 0, 160, 120);
        this.setMirrored(1);
        // getRect writes into the shared Actor.slotBuffer, so each read of it must come before the
        // next getRect call overwrites it.
        this.getRect(0, Actor.slotBuffer, 2);
        this.slotRects[0] = Actor.slotBuffer;
        this.pointer.addRegion0(this.slotRects[0]);
        this.place(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.getRect(1, Actor.slotBuffer, 2);
        this.slotRects[1] = Actor.slotBuffer;
        this.pointer.addRegion1(this.slotRects[1]);
        this.place(3085, 3078, 1, Actor.slotBuffer[0] + Actor.slotBuffer[2], Actor.slotBuffer[1]);
        this.setMirrored(3);
        this.getRect(0, Actor.slotBuffer, 0);
        this.place(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.getRect(0, Actor.slotBuffer, 1);
        this.place(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.getRect(1, Actor.slotBuffer, 0);
        this.place(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        this.getRect(1, Actor.slotBuffer, 1);
        this.place(3085, 3078, 1, Actor.slotBuffer[0], Actor.slotBuffer[1]);
        (this.form = new Form()).setLayout(11);
        this.setValue(0, 8);
        this.setValue(1, 6);
        for (int i = 0; i < 4; ++i) {
            // Each rectangle takes five ints starting with x, y, width and height. Rects 0 to 3
            // are the icon cells, rect 4 is the price label and rect 5 is the number sprite, and
            // every sprite is placed at its rectangle's centre.
            Actor.slotBuffer = this.getRects(4 + i);
            for (int j = 0; j < 4; ++j) {
                this.place(7197, 7182, 9, Actor.slotBuffer[0 + j * 5] + Actor.slotBuffer[2 + j * 5] / 2, Actor.slotBuffer[1 + j * 5] + Actor.slotBuffer[3 + j * 5] / 2);
            }
            this.place(8208, 8199, 0, Actor.slotBuffer[25] + Actor.slotBuffer[27] / 2, Actor.slotBuffer[26] + Actor.slotBuffer[28] / 2);
            // Label i is added here so that its form index equals the row index later passed to
            // setItem.
            this.form.addLabel("", Actor.slotBuffer[20], Actor.slotBuffer[21], Actor.slotBuffer[22], Actor.slotBuffer[23]);
            this.form.setStyle(i, 1);
            this.form.setRightAligned(i, true);
            // Rows start in state 3, the same state refreshItems gives rows that have no entry.
            this.setValue(4 + i, 3);
        }
        this.place(4108, 4101, 1, 160 + this.getOffset(1), 0);
        // Heading ids: the first is read as text through frameData, and the others go to addLabel
        // as ids.
        final int[] array = {0, 58, 59, 60};
        final char[] array2 = { 'A', 'B', 'C' };
        // For k from 0 to 3 the label uses rects 0 to 3 of group 0; for k from 4 to 6 it skips to
        // rects 6 to 8 and is labelled A, B or C. Style index k+4 lands after the four row labels.
        for (int k = 0; k < 7; ++k) {
            if (k == 0) {
                this.getRect(0, Actor.slotBuffer, k);
                this.form.addLabel(SpriteCache.getInstance().frameData.getString(array[k]), Actor.slotBuffer[0], Actor.slotBuffer[1], Actor.slotBuffer[2], Actor.slotBuffer[3]);
                this.form.setStyle(k + 4, 0);
            }
            else if (k < 4) {
                this.getRect(0, Actor.slotBuffer, k);
                this.form.addLabel(array[k], Actor.slotBuffer[0], Actor.slotBuffer[1]);
                this.form.setStyle(k + 4, 1);
            }
            else {
                this.getRect(0, Actor.slotBuffer, k + 2);
                this.form.addLabel(new StringBuffer().append(array2[k - 4]).toString(), Actor.slotBuffer[0], Actor.slotBuffer[1], Actor.slotBuffer[2], Actor.slotBuffer[3]);
                this.form.setStyle(k + 4, 0);
            }
        }
        this.refreshItems();
        this.savedMode = this.menuMode;
    }

    public void updateLevelInfo() {
        // Adds difficulty but caps the total at 29: a base of 27 with difficulty 5 gives 32, which
        // reaches 30, so spareRows is 2 and level is 29. A base of 10 with difficulty 3 gives
        // level 13.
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
            this.setValue(0, 7);
            this.menuMode = 2;
        }
        else {
            this.setValue(0, 8);
            // refreshItems runs just below with page 0 and sets the shown count to 11 again.
            this.form.setShownCount(12);
            this.menuMode = this.savedMode;
            this.page = 0;
            this.refreshItems();
        }
        this.form.setVisible(!b);
    }

    public void refreshItems() {
        // On page 0, rows 0 and 1 get n = -2 and n = -1. The -1 branch then writes both rows as
        // one header, overwriting what the -2 pass blanked.
        for (int i = 0; i < 4; ++i) {
            // The first page starts two rows early; row -1 holds the fixed header entry.
            final int n = this.page * 4 + i - 2;
            if (n >= 0 && n < Customer.bonusRange[this.level]) {
                // State 1 marks entries that already existed at the previous level, or every entry
                // if the range did not grow; state 2 marks new ones. With ranges 3 then 5, entries
                // 0 to 2 get 1 and entries 3 to 4 get 2.
                if (this.level != 0 && (Customer.bonusRange[this.level] <= Customer.bonusRange[this.level - 1] || n < Customer.bonusRange[this.level - 1])) {
                    this.setValue(4 + i, 1);
                }
                else {
                    this.setValue(4 + i, 2);
                }
                // Slot 8+i*5+j holds combo step j, and missing steps are padded with 9. The fifth
                // slot holds the 1-based entry number n+1.
                for (int j = 0; j < 4; ++j) {
                    if (j < LevelScene.comboTable[n].length) {
                        this.setValue(8 + i * 5 + j, LevelScene.comboTable[n][j]);
                    }
                    else {
                        this.setValue(8 + i * 5 + j, 9);
                    }
                }
                this.setValue(8 + i * 5 + 4, n + 1);
                this.form.setItem(i, new StringBuffer("$").append(Customer.dishPrices[n]).toString());
            }
            else if (n == -1) {
                // The header writes rows 0 and 1 directly: combo row 5 with number 6 in row 0, and
                // an all-9 row with number 0 in row 1.
                this.setValue(4, 2);
                this.setValue(5, 3);
                for (int k = 0; k < 4; ++k) {
                    if (k < LevelScene.comboTable[5].length) {
                        this.setValue(8 + k, LevelScene.comboTable[5][k]);
                    }
                    else {
                        this.setValue(8 + k, 9);
                    }
                }
                for (int l = 0; l < 4; ++l) {
                    this.setValue(13 + l, 9);
                }
                this.setValue(12, 6);
                this.setValue(17, 0);
                this.form.setItem(0, "$XXX");
                this.form.setItem(1, "");
            }
            else {
                this.setValue(4 + i, 3);
                for (int n2 = 0; n2 < 4; ++n2) {
                    this.setValue(8 + i * 5 + n2, 9);
                }
                this.setValue(8 + i * 5 + 4, 0);
                this.form.setItem(i, "");
            }
        }
        // Page 0 shows all 11 labels, while later pages show only the four row labels.
        if (this.page == 0) {
            this.setValue(0, 8);
            this.setValue(2, 0);
            this.form.setShownCount(11);
        }
        else {
            this.setValue(0, 5);
            this.setValue(2, 1);
            this.form.setShownCount(4);
        }
        // Value 3 is 1 when another page exists, using the same test as update's forward step:
        // with a range of 5, page 0 gives 2 < 5 and page 1 gives 6 < 5, which is false.
        if ((this.page + 1) * 4 - 2 < Customer.bonusRange[this.level]) {
            this.setValue(3, 1);
        }
        else {
            this.setValue(3, 0);
        }
    }

    @Override
    public void paint(final Graphics graphics) {
        super.paint(graphics);
        // form is null after release, so the actor alone is painted.
        if (this.form != null && this.form.isVisible()) {
            this.form.paint(graphics);
        }
    }

    public void update() {
        this.tick();
        boolean pageBack = false;
        boolean pageForward = false;
        boolean pageChanged = false;
        if (this.pointer.released[0]) {
            // Builds a 1×1 hit rectangle with the y coordinate stored before the x coordinate.
            Actor.slotBuffer[0] = this.pointer.getY(0);
            Actor.slotBuffer[1] = this.pointer.getX(0);
            Actor.slotBuffer[2] = 1;
            Actor.slotBuffer[3] = 1;
            // Only the first matching region acts, so the region checked for pauseFlag takes
            // priority over the page buttons.
            if (this.hitTest(28, 0, Actor.slotBuffer)) {
                LevelScene.pauseFlag = false;
            }
            else if (this.hitTest(0, 4, Actor.slotBuffer)) {
                pageBack = true;
            }
            else if (this.hitTest(1, 2, Actor.slotBuffer)) {
                pageForward = true;
            }
        }
        if (pageBack) {
            // Going back stops at page 0 and does not wrap.
            if (this.page > 0) {
                --this.page;
                pageChanged = true;
            }
        }
        else if (pageForward) {
            if ((this.page + 1) * 4 - 2 < Customer.bonusRange[this.level]) {
                ++this.page;
                pageChanged = true;
            }
        }
        // Taps at either end change nothing, so refreshItems is skipped for them.
        if (pageChanged) {
            this.refreshItems();
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.form != null) {
            this.form.release();
            // Nulling the field makes paint skip the form and keeps a second release from
            // releasing it again.
            this.form = null;
        }
    }
}
