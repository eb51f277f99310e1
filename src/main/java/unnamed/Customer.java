/*
 * Runs one customer seat as a timed state machine that update() drives once per frame by
 * dispatching on state. The seat goes from an idle wait (0) to seating and ordering (1), waiting
 * for food while patience drains (5), eating after serve() (4) and paying out (6); state 7 refills
 * patience while fast mode is on and then resumes the state it interrupted. Column layout, level
 * and the pause and fast flags are static, so every seat shares them, and layoutColumns must run
 * before init places a seat. Patience is an amount drained by Clock.delta and drawn as a two-part
 * gauge by updatePatience.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Customer extends Actor {
  /**
   * Paired by index with symbolImageIds; symbolIndex selects one entry from each.
   */
  private static final int[] symbolIds = { 7185, 7186, 7187, 7188, 7189, 7190, 7191, 7192, 7193 };
  private static final int[] symbolImageIds = { 7170, 7171, 7172, 7173, 7174, 7175, 7176, 7177, 7178 };
  /**
   * The entry for the current level bounds symbolIndex as random() % entry, so an entry of 9
   * allows all nine symbols; levels from 30 on use the last entry.
   */
  private static final int[] spinWeights = {
      3, 3, 3, 3,
      3, 4, 4, 4,
      4, 5, 5, 5,
      5, 6, 6, 6,
      6, 7, 7, 7,
      7, 8, 8, 8,
      8, 9, 9, 9,
      9, 9 };
  /**
   * Indexed by level plus difficulty and capped at entry 29; random() % entry picks the dish, so
   * an entry of 6 gives dishes 0 to 5.
   */
  public static final int[] bonusRange = {
      2, 3, 4, 5,
      5, 6, 7, 8,
      8, 9, 10, 10,
      11, 12, 12, 13,
      14, 14, 15, 16,
      16, 17, 18, 18,
      19, 20, 20, 20,
      20, 20 };
  /**
   * Indexed by bonusIndex, which stays below the largest bonusRange entry, 20, and so within these
   * 20 prices.
   */
  public static final int[] dishPrices = {
      50, 60, 100, 120,
      120, 200, 140, 200,
      140, 140, 140, 180,
      160, 200, 180, 180,
      200, 180, 220, 240 };
  /**
   * Per-symbol patience segments, summed into totalWeight; the first is spent before seating, and
   * the last three set the cut points where the gauge frame changes, so with 20000 each a customer
   * starts with 60000 of 80000.
   */
  private static final int[][] segmentCounts = {
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 },
      { 20000, 20000, 20000, 20000 } };
  private static int leftMargin;
  private static int centerX;
  private static int columnWidth;
  private static int columnCount;
  private static int baseLevel;
  private static int level;
  private static boolean paused;
  private static boolean fastMode;
  public static int[][] columnBounds;
  private int state;
  private int previousState;
  private int phase;
  private int symbolIndex;
  private int bonusIndex;
  private int id;
  private int timer;
  private int totalWeight;
  private int remaining;
  private int winnings;
  private int streak;
  private Form popup;
  private int[] anchor;

  /**
   * Level is static, so constructing any customer refreshes it for all of them.
   */
  public Customer() {
    baseLevel = LevelScene.stageIndex;
    level = LevelScene.levelIndex + baseLevel;
  }

  public static void refreshLevel() {
    baseLevel = LevelScene.stageIndex;
    level = LevelScene.levelIndex + baseLevel;
    setFastMode(false);
  }

  /**
   * Fits as many columns of part 3's width as a 320 pixel width allows, capped at maxColumns, with
   * equal gaps; a width of 100 and maxColumns 4 give 320 / 100 = 3 columns and gaps of (320 - 300)
   * / 4 = 5.
   */
  public static void layoutColumns(int maxColumns) {
    Animation atlas = ResourceLoader.getAtlas(7169);
    int[] rect = new int[5];
    atlas.getRect(0, 0, rect, 3);
    columnCount = 320 / rect[2];
    columnWidth = rect[2];
    if (maxColumns < columnCount) {
      columnCount = maxColumns;
    }
    leftMargin = (320 - rect[2] * columnCount) / (columnCount + 1);
    // This second read reuses rect, so the bounds below are offset by part 0's x and take their
    // width from part 0, not from columnWidth.
    atlas.getRect(0, 0, rect, 0);
    centerX = rect[0] + rect[2] / 2;
    columnBounds = new int[columnCount][2];
    for (int i = 0; i < columnCount; i++) {
      columnBounds[i][0] = leftMargin + (leftMargin + columnWidth) * i + rect[0];
      columnBounds[i][1] = columnBounds[i][0] + rect[2];
    }
  }

  public static int getColumnCount() {
    return columnCount;
  }

  public static void setPaused(boolean paused) {
    Customer.paused = paused;
  }

  public static void setFastMode(boolean fastMode) {
    Customer.fastMode = fastMode;
  }

  public int getState() {
    return state;
  }

  public void begin(int id) {
    this.id = id;
    init();
  }

  /**
   * Resets the seat to idle and rebuilds its layers; the tutorial waits 20000 before the first
   * customer, otherwise the wait is random() % 7000 + 1000.
   */
  public void init() {
    state = 0;
    if (Tutorial.running) {
      timer = 20000;
    } else {
      timer = Constants.random() % 7000 + 1000;
    }
    symbolIndex = Constants.random() % symbolIds.length;
    setSpriteSet(6);
    // Column id's position uses the shared margin and width, which layoutColumns must already have
    // set.
    place(7184, 7169, 0, leftMargin + (leftMargin + columnWidth) * id, 120);
    getRect(0, rect, 0);
    place(symbolIds[symbolIndex], symbolImageIds[symbolIndex], 1, 0, 0);
    moveTo(1, rect[0] + rect[2] / 2, rect[1] + rect[3]);
    initFillRects(2);
    // Both gauge fills start empty; updatePatience sizes them once a customer is seated.
    for (int i = 0; i < 4; i++) {
      rect[i] = 0;
    }
    setFillRect(0, rect, 0);
    setFillRect(1, rect, 0);
    getRect(0, rect, 2);
    place(7194, 7179, 1, 0, 0);
    moveTo(2, rect[0] + (rect[2] - getWidth(2)) / 2,
        rect[1] + (rect[3] - getHeight(2)) / 2);
    getRect(0, rect, 1);
    place(7183, 7168, 1, 0, 0);
    // Layer 3's resting position, kept so serve() can move it back.
    anchor = new int[2];
    anchor[0] = rect[0] + (rect[2] - getWidth(3)) / 2;
    anchor[1] = rect[1] + (rect[3] - getHeight(3)) / 2;
    moveTo(3, anchor[0], anchor[1]);
    getRect(3, rect, 0);
    place(8208, 8199, 1, 0, 0);
    moveTo(4, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    place(7183, 7168, 4, getX(1), getY(1));
    for (int i = 1; i < 5; i++) {
      setValue(i, 0);
    }
    setValue(3, 4);
    // A one-label form that runPayPhase uses to show the amount earned.
    popup = new Form();
    popup.setLayout(1);
    popup.addLabel("", 0, 0);
    popup.setLabelAnchor(0, 3);
  }

  /**
   * The order is visible only while waiting, or in state 7 when entered from waiting; otherwise
   * the result is -1.
   */
  public int getOrder() {
    if (state != 5 && previousState != 5) {
      return -1;
    }
    return bonusIndex;
  }

  /**
   * Starts eating with the timer at zero for the 2000 eating interval; clearing previousState
   * makes getOrder return -1 while eating.
   */
  public void serve() {
    state = 4;
    previousState = -1;
    setValue(1, 6);
    setValue(3, 4);
    moveTo(3, anchor[0], anchor[1]);
    setValue(4, 0);
    timer = 0;
  }

  /**
   * With level 3 and difficulty 2, bonusRange[5] = 6 gives random() % 6.
   */
  private void chooseBonus() {
    if (level + LevelScene.difficulty < 30) {
      bonusIndex = Constants.random() % bonusRange[level + LevelScene.difficulty];
    } else {
      bonusIndex = Constants.random() % bonusRange[29];
    }
  }

  /**
   * Picks the symbol and dish (always 0 and 0 in the tutorial), sets patience from segmentCounts
   * and resets winnings and streak for the new visit.
   */
  private void seatCustomer() {
    if (level < 30) {
      if (Tutorial.running) {
        symbolIndex = 0;
        bonusIndex = 0;
      } else {
        symbolIndex = Constants.random() % spinWeights[level];
        chooseBonus();
      }
    } else {
      symbolIndex = Constants.random() % spinWeights[29];
      bonusIndex = Constants.random() % bonusRange[29];
    }
    int slotX = getX(1);
    int slotY = getY(1);
    setLayer(1, symbolIds[symbolIndex], symbolImageIds[symbolIndex], 2, slotX, slotY);
    totalWeight = segmentCounts[symbolIndex][0] + segmentCounts[symbolIndex][1] + segmentCounts[symbolIndex][2]
        + segmentCounts[symbolIndex][3];
    remaining = totalWeight - segmentCounts[symbolIndex][0];
    winnings = 0;
    streak = 0;
    AudioHelper.playTrack(2);
  }

  /**
   * Hides the seat layers and empties both fills; only rect width and height need zeroing for
   * that. Then stops audio and sets a new idle delay of random() % 10000 + 1000.
   */
  private void clearSeat() {
    for (int i = 1; i < 5; i++) {
      setValue(i, 0);
    }
    setValue(3, 4);
    AudioHelper.stop();
    rect[2] = 0;
    rect[3] = 0;
    setFillRect(0, rect, 0);
    setFillRect(1, rect, 0);
    timer = Constants.random() % 10000 + 1000;
  }

  // Splits the gauge into the spent and remaining part and picks the frame for the current segment.
  private void updatePatience() {
    int cut3 = segmentCounts[symbolIndex][3];
    int cut2 = cut3 + segmentCounts[symbolIndex][2];
    int cut1 = cut2 + segmentCounts[symbolIndex][1];
    int cut0 = segmentCounts[symbolIndex][0];
    getRect(2, rect, 0);
    int fullHeight = rect[3];
    // The top fill covers the spent share: a height of 100 with 60000 of 80000 remaining gives 100
    // - 75 = 25 rows, and the second fill covers the 75 rows below.
    rect[3] = fullHeight - remaining * fullHeight / totalWeight;
    setFillRect(0, rect, 3802116);
    rect[1] += rect[3];
    rect[3] = fullHeight - rect[3];
    setFillRect(1, rect, 14068481);
    // In fast mode the fills still update, but the frame stays as set on entering state 7.
    if (fastMode) {
      return;
    }
    // With 20000 per segment the cuts are 60000, 40000 and 20000, so a remaining of 50000 gives
    // frame 2; setValue runs only when the frame changes.
    if (remaining > cut1) {
      if (values[1] != 1) {
        setValue(1, 1);
      }
    } else if (remaining > cut2) {
      if (values[1] != 2) {
        setValue(1, 2);
      }
    } else if (remaining > cut3) {
      if (values[1] != 3) {
        setValue(1, 3);
      }
    } else if (values[1] != 4) {
      setValue(1, 4);
    }
  }

  public void paint(Graphics graphics) {
    super.paint(graphics);
    // The popup is drawn only during the first three pay phases.
    if (state == 6 && phase < 3) {
      popup.paint(graphics);
    }
  }

  public void startIdle() {
    timer = 500;
    state = 1;
    phase = 0;
  }

  /**
   * Frozen while paused; when the delay runs out, seating starts and the order appears after a
   * further 500.
   */
  private void idleWait() {
    if (paused) {
      return;
    }
    timer -= Clock.delta;
    if (timer < 0) {
      timer = 500;
      state = 1;
      phase = 0;
    }
  }

  /**
   * Phase 0 seats the customer in one frame; phase 1 counts down until the order appears and shows
   * dish bonusIndex + 1 on layer 4, or switches to state 7 at once in fast mode.
   */
  private void runOrderPhase() {
    switch (phase) {
      case 0:
        seatCustomer();
        phase++;
        break;
      case 1:
        if (fastMode) {
          previousState = state;
          state = 7;
          setValue(1, 1);
          break;
        }
        timer -= Clock.delta;
        if (timer < 0) {
          setValue(2, 1);
          setValue(3, 0);
          setValue(4, bonusIndex + 1);
          updatePatience();
          phase = 0;
          state = 5;
        }
        break;
    }
  }

  /**
   * In the tutorial, patience holds until a dish has been eaten and then drains ten times as fast.
   * When it runs out, a customer who has eaten goes on to pay, and any other leaves with nothing.
   */
  private void runWaitPhase() {
    if (fastMode) {
      previousState = state;
      state = 7;
      setValue(1, 1);
      return;
    }
    switch (phase) {
      case 0:
        if (!Tutorial.running) {
          remaining -= Clock.delta;
        } else if (winnings > 0) {
          remaining -= Clock.delta * 10;
        }
        if (remaining < 0) {
          if (winnings > 0) {
            state = 6;
          } else {
            clearSeat();
            state = 0;
          }
        } else {
          updatePatience();
        }
        break;
    }
  }

  /**
   * Each 2000 of eating refills patience at twice clock speed, faster in fast mode, and adds the
   * dish price. Outside the tutorial the customer then pays after five repeat orders, or when
   * random() % 10 exceeds symbolIndex - streak (above 2 for symbol 3 and streak 1); otherwise the
   * customer orders again after a 1000 wait.
   */
  private void runEatPhase() {
    timer += Clock.delta;
    remaining += Clock.delta * 2;
    if (fastMode) {
      remaining += Clock.delta * (LevelScene.bonusIndex + 2);
    }
    if (timer >= 2000) {
      timer = 0;
      phase = 0;
      winnings += dishPrices[bonusIndex];
      if (!Tutorial.running && (streak >= 5 || Constants.random() % 10 > symbolIndex - streak)) {
        state = 6;
      } else {
        chooseBonus();
        state = 1;
        phase = 1;
        timer = 1000;
        streak++;
      }
    }
  }

  /**
   * Phase 0 adds 5% per streak, turning 200 with streak 2 into 220; phase 1 credits the coins
   * after 600 and shows the label; phase 2 keeps it for 600 more; phase 3 returns to idle after
   * 1000, with timer plus random() % 10000 as the next delay.
   */
  private void runPayPhase() {
    timer += Clock.delta;
    switch (phase) {
      case 0:
        updatePatience();
        winnings += winnings * streak * 5 / 100;
        timer = 0;
        phase++;
        break;
      case 1:
        if (timer > 600) {
          LevelScene.coinsEarned += winnings;
          LevelScene.scoreDirty = true;
          setValue(5, 3);
          moveTo(5, getX(1), getY(1) - getHeight(1) / 2);
          popup.showLabel(0, new StringBuffer("$").append(winnings).toString(), getX(5), getY(5), 10);
          clearSeat();
          timer = 0;
          phase++;
        }
        break;
      case 2:
        if (timer >= 600) {
          setValue(5, 4);
          popup.showLabel(0, "", 0, 0, 0);
          phase++;
          break;
        }
        popup.showLabel(0, new StringBuffer("$").append(winnings).toString(), getX(5), getY(5), 10);
        break;
      case 3:
        if (timer > 1000) {
          timer += Constants.random() % 10000;
          phase = 0;
          state = 0;
          if (Tutorial.running) {
            // paused is static, so the tutorial halts every seat's idle wait after a payout.
            setPaused(true);
          }
        }
        break;
    }
  }

  /**
   * Refills patience each frame while fast mode lasts, and on the first frame after it ends
   * returns to the state it interrupted.
   */
  private void runBonusPhase() {
    remaining += Clock.delta * (LevelScene.bonusIndex + 2);
    updatePatience();
    if (!fastMode) {
      state = previousState;
      previousState = -1;
    }
  }

  public void update() {
    super.update();
    // States 2 and 3 have no handler, so a seat in either does nothing here.
    switch (state) {
      case 0:
        idleWait();
        break;
      case 1:
        runOrderPhase();
        break;
      case 4:
        runEatPhase();
        break;
      case 5:
        runWaitPhase();
        break;
      case 6:
        runPayPhase();
        break;
      case 7:
        runBonusPhase();
        break;
    }
  }

  public void release() {
    super.release();
    if (popup != null) {
      popup.release();
      popup = null;
    }
  }
}
