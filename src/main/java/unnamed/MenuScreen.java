/*
 * Runs a menu screen as a state machine. Load steps build a background actor and a menu actor
 * piece by piece, one piece per call, and a UI step adds a title form and a list menu. After that,
 * updateFrame sends each frame to the handler for the static state. Interactive states hit-test
 * touches against actor regions, and from there they swap panels, open other screens through
 * Director, or start a slide. A slide moves the menu, title and list layers together in 320-pixel
 * screens, using progress and offsetSlot through applyScroll. Panels share one child slot, and
 * createPanel disposes the current panel according to the state at the time of the call, so state
 * must change only after that call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {
    /**
     * Internal state identifiers for the menu system.
     * At runtime, the current state (MenuScreen.state) determines
     * which handler (handleMainInput, handleLevelInput, etc.) is active
     * and which screen transition is playing.
     *
     * States 1, 3, 7, 9 scroll forward and states 6, 8 scroll back (transitional).
     * States 0, 2, 4, 5, 11, 12, 13 are interactive (waiting for input).
     */
    public static int state;
    /**
     * Reset to -1 during the last countdown step of updateLevelStep.
     */
    public static int selectedItem;
    /**
     * Index, 0 or 1, of the sound button last pressed in handleMainInput. Level setup resets it to
     * -1, so a release with no earlier press on this screen is handled as item -1.
     */
    public static int pressedItem;
    /**
     * List cursor saved by handleLevelInput whenever an action fires. It is handed back each time
     * the main list is rebuilt, in createPanel slot 0 and in options action 17. Level setup starts
     * it at -1 and cursorY at 0.
     */
    public static int cursorX;
    public static int cursorY;
    public static int anchorX; // remembers the list cursor while in the options sub-menu
    public static int anchorY; // remembers the list cursor while in the options sub-menu
    /**
     * Slide progress, kept within 0 to 600 by stepForward and stepBack. A value of 600 means one
     * full 320-pixel screen, or two when the direction is 2.
     */
    private int progress;
    /**
     * Number of whole 320-pixel screens added to every slide offset, that is, the screen a slide
     * is measured from.
     */
    private int offsetSlot;
    /**
     * -1 until it is measured from menu region 4 in updateLevelStep; the level steps that run
     * afterwards depend on that measurement.
     */
    private int itemWidth = -1;
    /**
     * A quarter of region 4's height; a held sound button is raised by half of this.
     */
    private int itemHeight;
    /**
     * Chooses where the idle tap and the sound choice lead. When true, idle goes to the sound
     * screen (state 1) and the first choice goes on to the main list (state 3). When false, both
     * lead to the options sub-list (states 7 and 9).
     */
    private boolean firstRun;
    private Actor menuLayer;
    private ListMenu listMenu;
    private ScrollPanel textPanel;
    private ScrollPanel infoPanel;
    protected Input input;
    protected KeyState keys;
    /**
     * Settings object taken from Registry.store; handleMainInput stores the sound choice through
     * it.
     */
    private Settings player;

    /**
     * Maps the entry value to a start state: 1 gives state 4, 6 gives state 2, 7 gives state 0,
     * and 13 gives state 11. firstRun is true only for 6 and 7. Any other value leaves firstRun
     * false and state at whatever the static field already held.
     */
    public MenuScreen(int entryState) {
        this.player = (Settings) Registry.store;
        canvas.setFrameRate(25);

        switch (entryState) {
            case 1:
                this.firstRun = false;
                state = 4;
                break;

            case 6:
                this.firstRun = true;
                state = 2;
                break;

            case 7:
                this.firstRun = true;
                state = 0;
                break;

            case 13:
                this.firstRun = false;
                state = 11;
                break;
        }
    }
    /**
     * Builds the background one step per call. Step 0 creates the actor and jumps to 8, and each
     * later case does its work and decrements, so the cases run 8, 7, … down to 1. Later steps
     * read sizes and positions set by earlier ones, so this order matters. The actor joins the
     * layers only in step 1. Any other value just counts down, and every call refreshes the
     * canvas.
     */
    public void updateLoadStep() {
        switch (loadStep) {
            case 0:
                // Create the background layout
                background = new Actor();
                background.setSpriteSet(7);
                background.setPhase(0);
                background.setActive(true);
                loadStep = 8;
                canvas.refresh();
                break;
            case 1:
                background.setValue(4, 3);
                addLayer(background);
                loadStep--;
                canvas.refresh();
                break;
            case 2:
                // Cases 3 and 2 place the same piece left and right of the centre x 160, each half
                // of sprite 4's width away. A width of 100 gives x 110 and x 210. This right-hand
                // copy is followed by setMirrored(6).
                background.place(4103, 4096, 0,
                        160 + background.getWidth(4) / 2,
                        background.getY(4));
                background.setMirrored(6);
                loadStep--;
                canvas.refresh();
                break;
            case 3:
                background.place(4103, 4096, 0,
                        160 - background.getWidth(4) / 2,
                        background.getY(4));
                loadStep--;
                canvas.refresh();
                break;
            case 4:
                background.place(3083, 3076, 2,
                        160,
                        240 - background.getHeight(2) / 4);
                loadStep--;
                canvas.refresh();
                break;
            case 5:
                background.setBackdrop(2050);
                background.moveTo(3, 160, 0);
                loadStep--;
                canvas.refresh();
                break;
            case 6:
                background.place(8201, 8192, 3,
                        160, 120);
                background.moveTo(2, 160,
                        background.getY(1));
                loadStep--;
                canvas.refresh();
                break;
            case 7:
                background.place(8201, 8192, 0, 0, 0);
                background.moveTo(1, 160,
                        120 + background.getHeight(1));
                loadStep--;
                canvas.refresh();
                break;
            case 8:
                background.place(3082, 3075, 0,
                        160, 120);
                loadStep--;
                canvas.refresh();
                break;
            default:
                loadStep--;
                canvas.refresh();
                break;
        }
    }
    public void paint(Graphics g) {}


    /**
     * Builds the menu actor the same way: step 0 creates it and jumps to 31, then steps 31 down to
     * 1 run one per call. Because of the countdown, steps 31 to 29 reset the shared cursor fields
     * first. Steps 27 to 23 also measure itemWidth before steps 15 to 14 and 10 to 6 use it.
     */
    public void updateLevelStep() {
        switch (levelStep) {
            case 0:
                // Create the menu layer that serves as background layout for all menus
                menuLayer = new Actor();
                menuLayer.setSpriteSet(31);
                levelStep = 31;
                canvas.refresh();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Each step places a piece at index (i − 25), where i comes from getIndex. It
                // takes its x from the piece at i − 5 and its y from background sprite 1, so it
                // reuses columns laid out in earlier steps.
                int currentAnimFrame3 = menuLayer.getIndex();
                menuLayer.place(3084, 3077, currentAnimFrame3 - 25,
                        menuLayer.getX(currentAnimFrame3 - 5), background.getY(1));
                levelStep--;
                canvas.refresh();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                int currentAnimFrame2 = menuLayer.getIndex();
                // x = 800 − 2·itemWidth + (i − 21)·itemWidth. For i from 21 to 25 this gives five
                // positions itemWidth apart, centred on 800, which is 160 plus two 320-pixel
                // screens.
                menuLayer.place(3084, 3077, 0,
                        800 - itemWidth * 2 + (currentAnimFrame2 - 21) * itemWidth,
                        background.getY(1));
                levelStep--;
                canvas.refresh();
                break;
            case 11:
                menuLayer.place(4107, 4100, 0, 0, 0);
                // The menu actor joins the layers only here, after steps 31 to 12 have built most
                // of it.
                addLayer(menuLayer);
                levelStep--;
                canvas.refresh();
                break;
            case 12:
            case 13:
                int currentAnimFrame1 = menuLayer.getIndex();
                menuLayer.place(3080, 3073, currentAnimFrame1 - 18,
                        menuLayer.getX(currentAnimFrame1 - 2),
                        menuLayer.getY(currentAnimFrame1 - 2));
                levelStep--;
                canvas.refresh();
                break;
            case 14:
            case 15:
                menuLayer.place(3084, 3077, 0, 0, 0);
                int currentAnimFrame = menuLayer.getIndex();
                // x = 480 − itemWidth + (i − 17)·2·itemWidth. With i = 17 and 18 this gives 480 −
                // itemWidth and 480 + itemWidth, two buttons centred one screen over. moveTo(i −
                // 1) then targets pieces 16 and 17, which handleMainInput hit-tests.
                menuLayer.moveTo(currentAnimFrame - 1, 480 - itemWidth
                        + (currentAnimFrame - 17) * itemWidth * 2, background.getY(1));
                levelStep--;
                canvas.refresh();
                break;
            case 16:
                menuLayer.place(4104, 4097, 25, 480,
                        120);
                levelStep--;
                canvas.refresh();
                break;
            case 17:
                menuLayer.place(4107, 4100, 0, 0, 0);
                levelStep--;
                canvas.refresh();
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                int currentAnimFrame5 = menuLayer.getIndex();
                menuLayer.place(3081, 3074, currentAnimFrame5 - 9,
                        menuLayer.getX(currentAnimFrame5 - 5), menuLayer.getY(currentAnimFrame5 - 5));
                levelStep--;
                canvas.refresh();
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                menuLayer.place(3084, 3077, 0, 0, 0);
                int currentAnimFrame4 = menuLayer.getIndex();
                // Measure the item size once from region 4
                if (itemWidth == -1) {
                    menuLayer.getRect(4, rect, 0);
                    itemWidth = rect[2];
                    itemHeight = rect[3] / 4;
                }

                // x = 160 − 2·itemWidth + (i − 5)·itemWidth. With itemWidth 40, i = 5 to 9 gives
                // 80, 120, 160, 200 and 240, five positions centred on 160.
                menuLayer.moveTo(currentAnimFrame4 - 1,
                        160 - itemWidth * 2 + (currentAnimFrame4 - 5) * itemWidth,
                        background.getY(1));
                levelStep--;
                canvas.refresh();
                break;
            case 28:
                menuLayer.place(4104, 4097, 25, 160,
                        120);
                levelStep--;
                canvas.refresh();
                break;
            case 29:
                menuLayer.place(8209, 8200, 0, menuLayer.getX(1) + menuLayer.getWidth(1), background.getY(1));
                levelStep--;
                canvas.refresh();
                // These resets run in steps 31, 30 and 29, before any input handler reads the
                // fields. cursorX therefore starts at -1, and cursorY and anchorY start at 0.
                cursorX = -1;
                cursorY = 0;
                anchorY = 0;
                break;
            case 30:
                menuLayer.place(8209, 8200, 0, menuLayer.getX(0) + menuLayer.getWidth(0), background.getY(1));
                levelStep--;
                canvas.refresh();
                pressedItem = -1;
                break;
            case 31:
                menuLayer.place(8209, 8200, 0, 160, background.getY(1));
                levelStep--;
                canvas.refresh();
                selectedItem = -1;
                break;
            default:
                levelStep--;
                canvas.refresh();
                break;
        }
    }

    /**
     * Adds a title form with two labels placed in the rectangles of menu regions 3 and 15, plus
     * the main list, then calls enterState. applyScroll moves menuLayer, titleLayer and listMenu
     * together, so all three must exist before enterState runs.
     */
    public void updateUiStep() {
        titleLayer = new Form();
        titleLayer.setLayout(2);
        menuLayer.getRect(3, rect, 0);
        titleLayer.addLabel(texts.getString(1), rect[0], rect[1], rect[2], rect[3]);
        menuLayer.getRect(15, rect, 0);
        titleLayer.addLabel(texts.getString(31), rect[0], rect[1], rect[2], rect[3]);
        listMenu = new ListMenu();
        listMenu.setImages(3083, 3076);
        int menuX = 640;
        int menuWidth = 320;
        // The list is 320 wide at x 640, two screens over, and its bottom sits at y 240. Its
        // height is half of background sprite 2's height, so 200 gives height 100 and y 140.
        int menuHeight = background.getHeight(2) / 2;
        int menuY = 240 - menuHeight;
        rect[0] = menuX;
        rect[1] = menuY;
        rect[2] = menuWidth;
        rect[3] = menuHeight;
        listMenu.setBounds(menuX, menuY, menuWidth, menuHeight);
        int[] levelSelectItems;
        // Item 23 leads the list only when Settings.noSavedGame is false. The same two lists also
        // appear in createPanel and handleOptionsInput, so all three must be kept in step.
        if (Settings.noSavedGame) {
            levelSelectItems = new int[] {21, 30, 38, 61, 25, 39};
        } else {
            levelSelectItems = new int[] {23, 21, 30, 38, 61, 25, 39};
        }
        listMenu.setCount(levelSelectItems.length);
        listMenu.setItems(levelSelectItems);
        listMenu.render();
        addLayer(titleLayer);
        addLayer(listMenu);
        enterState();
    }
    /**
     * Acquires the input sources, sets up sound and positions the layers
     * for the current state.
     */
    private void enterState() {
        // Input, keys and sound are set up on every entry, then the layers are positioned. States
        // 0 and 2 sit at offset 0 or 320 (progress 0, slot 0 or 1). States 4 and 11 sit at 640
        // (progress 600, slot 1) with the list active.
        this.input = Input.getInstance();
        this.keys = KeyState.getInstance();
        setupSound();
        switch (state) {
            case 2:
                // Phase 3 is used while sliding or showing a panel; phase 7 is used while the list
                // takes input, in states 4 and 5.
                background.setPhase(3);
                this.progress = 0;
                this.offsetSlot = 1;
                applyScroll(1);
                break;
            case 0:
                background.setPhase(3);
                this.progress = 0;
                this.offsetSlot = 0;
                applyScroll(1);
                break;
            case 4:
            case 11:
                this.progress = 600;
                this.offsetSlot = 1;
                applyScroll(1);
                background.setPhase(7);
                listMenu.setActive(true);
                if (state == 11) {
                    // The high score panel takes the list's place, as when it is chosen there.
                    state = 4;
                    createPanel(3);
                    state = 11;
                    background.setPhase(3);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Replaces the currently active panel with a new one for the given type.
     * Disposes the previous panel (reusing its slot index) and creates either
     * the list menu or a scrollable text panel.
     *
     * @param slot 0 = list menu, 1-3 = text panels
     */
    private void createPanel(int slot) {
        // Must be called while state still belongs to the current panel. States 4, 11, 12 and 13
        // dispose listMenu, textPanel, textPanel and infoPanel respectively. In any other state
        // slotId stays -1, and the children[-1] store throws ArrayIndexOutOfBoundsException.
        int slotId = -1;
        // Destroy whichever panel is currently active and recover its slot index
        switch (state) {
            case 4:
                slotId = listMenu.getId();
                listMenu.dispose();
                break;
            case 11:
                slotId = textPanel.getId();
                textPanel.dispose();
                break;
            case 12:
                slotId = textPanel.getId();
                textPanel.dispose();
                break;
            case 13:
                slotId = infoPanel.getId();
                infoPanel.dispose();
                break;
        }
        switch (slot) {
            case 0: {
                listMenu = new ListMenu();
                listMenu.setId(slotId);
                listMenu.setImages(3083, 3076);
                int menuX = 640;
                int menuWidth = 320;
                int menuHeight = background.getHeight(2) / 2;
                int menuY = 240 - menuHeight;
                rect[0] = menuX;
                rect[1] = menuY;
                rect[2] = menuWidth;
                rect[3] = menuHeight;
                listMenu.setBounds(menuX, menuY, menuWidth, menuHeight);
                int[] levelSelectItems;
                if (Settings.noSavedGame) {
                    levelSelectItems = new int[] {21, 30, 38, 61, 25, 39};
                } else {
                    levelSelectItems = new int[] {23, 21, 30, 38, 61, 25, 39};
                }
                listMenu.setCount(levelSelectItems.length);
                listMenu.setItems(levelSelectItems);
                listMenu.render();
                listMenu.setActive(true);
                // Restores the cursor saved when the list action fired. The list is placed at 640,
                // the offset applyScroll gives at progress 600 in slot 1.
                listMenu.setCursorX(cursorX);
                listMenu.setCursorY(cursorY);
                listMenu.setPos(640, 0);
                // The new panel takes over the child slot of the panel just disposed.
                children[slotId] = listMenu;
                break;
            }

            case 1: {
                textPanel = new ScrollPanel();
                textPanel.setId(slotId);
                textPanel.setLayout(1);
                textPanel.addLabel(25, 0, 0);
                textPanel.setImages(4104, 4097);
                textPanel.setButtonSheet(3079, 3072);
                textPanel.enter(0);
                textPanel.setAlignment(1);
                textPanel.setText(texts.getString(32) + "\n" + texts.getString(33) + "1.85.30" + "\n\n"
                         + texts.getString(44));
                // A single command, 16, which handlePanelInput treats as the way back to the main
                // list.
                int[] commands = new int[] {16};
                textPanel.setCount(commands.length);
                textPanel.setItems(commands);
                textPanel.render();
                textPanel.setActive(true);
                textPanel.setVisible(true);
                textPanel.setColor(0x985830);
                children[slotId] = textPanel;
            } break;

            case 2: {
                infoPanel = new ScrollPanel();
                infoPanel.setId(slotId);
                infoPanel.setImages(4104, 4097);
                infoPanel.setButtonSheet(4104, 4097);
                infoPanel.setLayout(2);
                infoPanel.addLabel(texts.getString(27), 0, 0);
                infoPanel.addLabel(texts.getString(8), 0, 0);
                infoPanel.setPadding(1, 1);
                infoPanel.enter(26);
                infoPanel.setAlignment(1);
                infoPanel.setText(texts.getString(0));
                // In handleInfoInput, command 15 plays track 3 and command 16 returns to the main
                // list.
                int[] commands = new int[] {15, 16};
                infoPanel.setCount(commands.length);
                infoPanel.setItems(commands);
                infoPanel.render();
                infoPanel.setActive(true);
                children[slotId] = infoPanel;
            } break;

            case 3: {
                textPanel = new ScrollPanel();
                textPanel.setId(slotId);
                textPanel.setLayout(2);
                textPanel.addLabel(61, 0, 0);
                // A negative high score is shown as dashes; otherwise the number is formatted as
                // decimal text.
                if (Settings.highScore < 0) {
                    textPanel.addLabel("------", 0, 0);
                } else {
                    textPanel.addLabel(new StringBuffer().append(Settings.highScore).toString(), 0, 0);
                }
                textPanel.setImages(4104, 4097);
                textPanel.setButtonSheet(4104, 4097);
                textPanel.enter(28);
                textPanel.setAlignment(1);
                textPanel.setText("");
                int[] commands = new int[] {16};
                textPanel.setCount(commands.length);
                textPanel.setItems(commands);
                textPanel.render();
                textPanel.setActive(true);
                textPanel.setVisible(true);
                children[slotId] = textPanel;
            } break;
        }
    }
    private void setupSound() {
        // Registers one sound id and a single one-element track table, then enables audio. This
        // runs again on every enterState.
        int[] sfxIds = new int[1];
        sfxIds[0] = 21504;
        AudioHelper.setData(sfxIds);
        int[][] arrays = new int[1][];
        arrays[0] = new int[1];
        AudioHelper.setTracks(arrays);
        AudioHelper.setEnabled(true);
    }
    /**
     * Moves progress back by scrollStep and clamps it at 0. The clamp lets updateFrame's test for
     * progress == 0 end the slide even when scrollStep does not divide 600.
     */
    private void stepBack(int direction) {
        this.progress -= scrollStep;
        if (this.progress < 0) {
            this.progress = 0;
        }
        applyScroll(direction);
    }
    /**
     * Moves progress forward and clamps it at 600, so the test for exactly 600 in updateFrame can
     * still match on the last step.
     */
    private void stepForward(int direction) {
        this.progress += scrollStep;
        if (this.progress >= 600) {
            this.progress = 600;
        }
        applyScroll(direction);
    }
    private void applyScroll(int direction) {
        // offset = 320·progress·direction/600 + 320·offsetSlot. The multiplication is done before
        // the division, so only the final result is truncated. Progress 300, direction 1, slot 1
        // gives 160 + 320 = 480. Progress 600, direction 2, slot 0 gives 640.
        int offset = (320 * (progress * direction)) / 600 + offsetSlot * 320;
        menuLayer.setPos(offset, 0);
        titleLayer.setPos(offset, 0);
        listMenu.setPos(offset, 0);
    }
    private void handleIdle() {
        // A release anywhere on the screen leaves the idle state.
        if (input.released[0]) {
            state = firstRun ? 1 : 7;
        }
    }

    private void handleMainInput() {
        boolean tappedPlay = false;
        if (input.released[0] || input.pressed[0]) {
            // Both buttons, menu pieces 16 and 17, are tested. Each has a companion piece, 18 or
            // 19, that moves with it.
            for (int i = 0; i < 2; i++) {
                menuLayer.getRect(16 + i, rect, 0);
                // Adjust bounds to account for the slide offset.
                rect[0] -= 320;
                if (input.contains(rect, 0)) {
                    if (input.pressed[0]) {
                        pressedItem = i;
                        // Raise the touched button while it is held.
                        menuLayer.moveTo(16 + i, menuLayer.getX(16 + i),
                                background.getY(1) - itemHeight / 2);
                        // The companion piece follows its button to the raised y.
                        menuLayer.moveTo(18 + i, menuLayer.getX(18 + i),
                                menuLayer.getY(16 + i));
                    } else if (input.released[0]) {
                        menuLayer.moveTo(16 + i, menuLayer.getX(16 + i), background.getY(1));
                        menuLayer.moveTo(18 + i, menuLayer.getX(18 + i),
                                background.getY(1));
                        // tappedPlay only records that a button was released on. The item acted on
                        // is pressedItem, taken from the earlier press.
                        tappedPlay = true;
                    }
                } else {
                    // Finger moved away from button — return to normal position.
                    menuLayer.moveTo(16 + i, menuLayer.getX(16 + i), background.getY(1));
                    menuLayer.moveTo(18 + i, menuLayer.getX(18 + i), background.getY(1));
                }
            }
        }
        if (tappedPlay) {
            // Item 0 selects sound 0 and plays it. Any other value, including -1 when no press was
            // seen, stops audio.
            if (pressedItem == 0) {
                AudioHelper.select(0);
                AudioHelper.play();
            } else {
                AudioHelper.stop();
            }
            if (firstRun) {
                state = 3;
                firstRun = false;
            } else {
                state = 9;
            }

            // The choice is stored before the slide. Progress 0 with slot 1 starts the next slide
            // at offset 320, where this screen sits.
            Settings.soundChoice = pressedItem;
            player.storeItem(0);
            progress = 0;
            offsetSlot = 1;
        }
    }

    private void handleLevelInput() {
        int actionId = -1;
        boolean buttonClicked = false;
        // The arrow highlights (background values 5 and 6) are cleared every frame and set again
        // only on frames where that arrow is pressed.
        background.setValue(5, 0);
        background.setValue(6, 0);
        if (input.pressed[0] || input.released[0]) {
            // A 1×1 probe rectangle at the touch point, with the first slot filled from getY and
            // the second from getX.
            rect[0] = input.getY(0);
            rect[1] = input.getX(0);
            rect[2] = 1;
            rect[3] = 1;
            if (background.hitTest(5, 3, rect)) {
                if (input.pressed[0]) {
                    background.setValue(5, 1);
                } else {
                    listMenu.scrollBack();
                }
            } else if (background.hitTest(6, 3, rect)) {
                if (input.pressed[0]) {
                    background.setValue(6, 1);
                } else {
                    listMenu.scrollForward();
                }
            } else if (background.hitTest(4, 0, rect) && input.released[0]) {
                listMenu.setCursorX(listMenu.getCursorY());
                actionId = listMenu.getSelectedAction();
                buttonClicked = true;
            }
        }
        if (buttonClicked) {
            // The cursor is saved on every action, so the main list can be rebuilt at the same
            // place after a panel or the options sub-list.
            cursorX = listMenu.getCursorX();
            cursorY = listMenu.getCursorY();
            switch (actionId) {
                case 21: {
                    // Starts screen 12 with Tutorial.retry false, after storing a fresh Settings
                    // object with onMiss(1) applied.
                    Tutorial.retry = false;
                    Settings settings = new Settings();
                    settings.onMiss(1);
                    settings.storeItem(1);
                    Director.showScreen((short) 12);
                } break;

                case 23: {
                    Director.showScreen((short) 9);
                } break;

                case 25: {
                    // createPanel runs before the state change, so it still sees state 4 and
                    // disposes the list.
                    createPanel(1);
                    state = 12;
                    background.setPhase(3);
                } break;

                case 30: {
                    // The options sub-list replaces the items in the same list menu, and its
                    // cursor comes from anchorX and anchorY.
                    int[] menuItems = new int[] {31, 1, 17};
                    listMenu.setCount(menuItems.length);
                    listMenu.setItems(menuItems);
                    listMenu.setCursorX(anchorX);
                    listMenu.setCursorY(anchorY);
                    state = 5;
                } break;

                case 31: {
                    // Slides one screen back, from 640 to 320 (slot 1, progress 600 down to 0),
                    // into state 2.
                    state = 8;
                    background.setPhase(3);
                    offsetSlot = 1;
                    progress = 600;
                } break;

                case 38: {
                    // Opens the same screen as action 21, but with Tutorial.retry true and without
                    // writing new settings.
                    Tutorial.retry = true;
                    Director.showScreen((short) 12);
                } break;

                case 39: {
                    createPanel(2);
                    state = 13;
                    background.setPhase(3);
                } break;

                case 61: {
                    createPanel(3);
                    state = 11;
                    background.setPhase(3);
                } break;
            }
        }
    }

    private void handleOptionsInput() {
        boolean buttonClicked = false;
        background.setValue(5, 0);
        background.setValue(6, 0);
        if (input.pressed[0] || input.released[0]) {
            rect[0] = input.getY(0);
            rect[1] = input.getX(0);
            rect[2] = 1;
            rect[3] = 1;
            if (background.hitTest(5, 3, rect)) {
                if (input.pressed[0]) {
                    background.setValue(5, 1);
                } else {
                    listMenu.scrollBack();
                }
            } else if (background.hitTest(6, 3, rect)) {
                if (input.pressed[0]) {
                    background.setValue(6, 1);
                } else {
                    listMenu.scrollForward();
                }
            } else if (background.hitTest(4, 0, rect) && input.released[0]) {
                listMenu.setCursorX(listMenu.getCursorY());
                listMenu.getSelectedAction();
                buttonClicked = true;
            }
        }
        if (buttonClicked) {
            // The options cursor is saved on each action, so a later return to this sub-list
            // restores it.
            anchorX = listMenu.getCursorX();
            anchorY = listMenu.getCursorY();
            switch (listMenu.getSelectedAction()) {
                case 1: {
                    // Slides two screens back, from 640 to 0 with direction 2 from slot 0, ending
                    // in idle state 0.
                    state = 6;
                    background.setPhase(3);
                    offsetSlot = 0;
                    progress = 600;
                } break;

                case 17: {
                    // The anchor goes back to 0,0 for the next visit to the options sub-list. The
                    // main list gets back its items and the cursor saved in cursorX and cursorY.
                    anchorX = 0;
                    anchorY = 0;
                    int[] menuItems;
                    if (Settings.noSavedGame) {
                        menuItems = new int[] {21, 30, 38, 61, 25, 39};
                    } else {
                        menuItems = new int[] {23, 21, 30, 38, 61, 25, 39};
                    }
                    listMenu.setCount(menuItems.length);
                    listMenu.setItems(menuItems);
                    listMenu.setCursorX(cursorX);
                    listMenu.setCursorY(cursorY);
                    state = 4;
                } break;

                // Same slide back to state 2 as action 31 in the main list.
                case 31: {
                    state = 8;
                    background.setPhase(3);
                    offsetSlot = 1;
                    progress = 600;
                } break;
            }
        }
    }

    private void handlePanelInput() {
        int panelItemId = -1;
        if (input.released[0]) {
            // Only a release selects a panel command, while the two key actions scroll the text on
            // every frame they are active.
            panelItemId = textPanel.getSelected();
        }
        if (keys.isActionActive(14)) {
            textPanel.moveUp();
        } else if (keys.isActionActive(17)) {
            textPanel.moveDown();
        }
        switch (panelItemId) {

            case 16: {
                // createPanel runs while state is still 11 or 12, so textPanel is disposed before
                // the list is rebuilt in its slot.
                createPanel(0);
                state = 4;
                background.setPhase(7);
            } break;
        }
    }

    private void handleInfoInput() {
        int panelItemId = -1;
        if (input.released[0]) {
            panelItemId = infoPanel.getSelected();
        }
        switch (panelItemId) {
            case 15:
                // Plays track 3 and leaves the info panel open.
                AudioHelper.playTrack(3);
                break;

            case 16: {
                createPanel(0);
                state = 4;
                background.setPhase(7);
            } break;
        }
    }

    public void updateFrame() {
        // The base update always runs first; while paused, no state handler runs.
        super.updateFrame();
        if (paused)
            return;

        switch (state) {
            case 0:
                handleIdle();
                break;

            case 1: {
                // Transitional states advance progress every frame and switch state once it
                // reaches the clamped end. States 1, 3 and 9 slide one screen, and states 7 and 6
                // slide two, using direction 2.
                stepForward(1);
                if (progress == 600) {
                    state = 2;
                }
            } break;

            case 2: {
                handleMainInput();
            } break;

            case 3: {
                stepForward(1);
                if (progress == 600) {
                    listMenu.setActive(true);
                    state = 4;
                    background.setPhase(7);
                }
            } break;
            case 4: {
                handleLevelInput();
            } break;

            case 5: {
                handleOptionsInput();
            } break;

            case 6: {
                stepBack(2);
                if (progress == 0) {
                    listMenu.setActive(false);
                    state = 0;
                }
            } break;

            case 7: {
                stepForward(2);
                if (progress == 600) {
                    listMenu.setActive(true);
                    state = 5;
                    background.setPhase(7);
                    // With slot 1 and progress 600, direction 1 still gives 640, so a later
                    // one-screen slide back (state 8) starts from where this slide ended.
                    offsetSlot = 1;
                }
            } break;

            case 8: {
                stepBack(1);
                if (progress == 0) {
                    listMenu.setActive(false);
                    state = 2;
                }
            } break;

            case 9: {
                stepForward(1);
                if (progress == 600) {
                    listMenu.setActive(true);
                    state = 5;
                    background.setPhase(7);
                }
            } break;
            case 11: {
                // States 11 and 12 both use textPanel: 11 shows the high score panel and 12 the
                // text opened by action 25.
                handlePanelInput();
            } break;

            case 12: { handlePanelInput();
            } break;

            case 13: {
                handleInfoInput();
            } break;
        }
    }

    public void release() {
        super.release();
        // Each owned layer is disposed and nulled. The null checks cover panels that were never
        // created and a repeated release.
        if (menuLayer != null) {
            menuLayer.dispose();
            menuLayer = null;
        }
        if (listMenu != null) {
            listMenu.dispose();
            listMenu = null;
        }
        if (textPanel != null) {
            textPanel.dispose();
            textPanel = null;
        }
        if (infoPanel != null) {
            infoPanel.dispose();
            infoPanel = null;
        }
    }
}
