/*
 * Runs the tutorial as a LevelScene whose frame loop plays a scripted lesson. In updateFrame,
 * phase 1 lays out the layers and builds the text form, then switches to phase 3. In phase 3,
 * updateRunning advances step from 0 to 8, and each step waits for a tap, a timeout or a game
 * state before it shows the next text. The static running flag is set on construction and cleared
 * on finishing or on release. retry picks the screen shown when the last step is tapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Tutorial extends LevelScene {

  private Form form;
  /**
   * Lesson step, 0 to 8; texts 63 to 71 are shown along the way.
   */
  private int step;
  /**
   * Milliseconds spent on a timed step, summed from delta.
   */
  private int timer;

  public static boolean running;
  public static boolean textShown;
  public static boolean retry;

  public Tutorial() {
    running = true;
  }

  public void paint(Graphics g) {
    if (form != null && form.isVisible()) {
      form.paint(g);
    }
  }

  protected void initState() {
    super.initState();

    LevelScene.levelIndex = 0;
    LevelScene.stageIndex = 0;
    LevelScene.bonusBoost = 0;
    LevelScene.bonusIndex = 0;
    LevelScene.bonusLevel = 0;

    // No case of updateFrame's switch matches -1, so nothing runs there until phase changes.
    phase = -1;

    resetLevelState();
  }

  public void startPlay() {
    // Do nothing
  }

  protected void updateRunning() {
    int itemState = bubbles[0].getState();
    boolean clicked = false;

    // A tap counts as a click when it lands outside the form, or inside it while the form is not
    // done; a tap on a finished form is ignored.
    if (input.released[0]) {
      rect = form.getBounds();
      if (!input.contains(rect, 0)) {
        clicked = true;
      } else if (!form.isDone()) {
        clicked = true;
      }
    }

    // From step 5 on, bubble hits are checked, and the score texts are refreshed only when
    // scoreDirty is set.
    if (step > 4) {
      checkBubbleHits();
      if (LevelScene.scoreDirty) {
        scoreForm.setItem(9, (new StringBuffer()).append(LevelScene.coinsEarned + LevelScene.coinsLost).toString());

        summaryPanel.setItem(2, (new StringBuffer()).append('$').append(LevelScene.coinsEarned).toString());

        LevelScene.scoreDirty = false;
      }
    }

    switch (step) {
      case 0:
        // Waits for the first bubble to reach state 1; a click in the meantime calls startIdle on
        // it.
        if (itemState == 1) {
          form.setText(texts.getString(64));
          Tutorial.textShown = true;
          timer = 0;
          ++step;
        } else if (clicked) {
          bubbles[0].startIdle();
        }
        break;

      case 1:
        // Steps 1, 2 and 7 advance on a click or once more than 15000 ms have passed.
        if (clicked || timer > 15000) {
          form.setText(texts.getString(65));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;

      case 2:
        if (clicked || timer > 15000) {
          form.setText(texts.getString(66));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;


      case 3:
        if (input.released[0]) {
          // A 1 by 1 rect at the tap, in {y, x, height, width} order, probes board layer 3.
          rect[0] = input.getY(0);
          rect[1] = input.getX(0);
          rect[2] = 1;
          rect[3] = 1;

          int slot = boardLayer.findHit(3, rect);
          int firstChoice = slots[0].getSymbol();
          // The first slot takes symbol 0 or 1; the second must take the other symbol, and that
          // ends the step.
          if (firstChoice < 0) {
            if (slot == 0 || slot == 1) {
              slots[0].accept(slot);
              scoreForm.setItem(slot, (new StringBuffer()).append(slotCounts[slot]).toString());
            }
          } else if ((firstChoice == 0 && slot == 1) || (firstChoice == 1 && slot == 0)) {
            slots[1].accept(slot);
            form.setText(texts.getString(67));
            scoreForm.setItem(slot, (new StringBuffer()).append(slotCounts[slot]).toString());
            ++step;
          }
        }
        break;

      case 4:
        if (input.released[0]) {
          rect[0] = input.getY(0);
          rect[1] = input.getX(0);
          rect[2] = 1;
          rect[3] = 1;

          // Acts only when Belt.hitIndex is set and the tap hits item 4 of board layer 1.
          if (Belt.hitIndex != -1 && boardLayer.hitTest(1, 4, rect)) {
            findCombo();
            for (int i = 0; i < 1 + LevelScene.bonusBoost; ++i) {
              // Starts 1 + bonusBoost items at consecutive belt positions and wraps at 10: a
              // hitIndex of 9 with a boost of 1 starts items 9 and 0.
              items[((Belt.hitIndex + i) % 10)].start(comboIndex);
            }

            for (int i = 0; i < slots.length; ++i) {
              slots[i].reset();
            }

            form.setText(texts.getString(68));
            boardLayer.setValue(1, 0);
            comboFound = false;
            comboIndex = -1;
            ++step;
          }
        }
        break;

      case 5:
        // Waits for the first bubble to return to state 0, then zeroes both slot counts.
        if (bubbles[0].getState() == 0) {
          form.setText(texts.getString(64 + step));

          for (int i = 0; i < 2; ++i) {
            slotCounts[i] = 0;
            boardLayer.setValue(4 + i, LevelScene.bonusLevel * 2);
            scoreForm.setItem(i, (new StringBuffer()).append(slotCounts[i]).toString());
          }

          timer = 0;
          ++step;
        }
        break;

      case 6:
        // Advances only once both slot counts are nonzero.
        if (!(slotCounts[0] == 0 || slotCounts[1] == 0)) {
          form.setText(texts.getString(64 + step));
          timer = 0;
          ++step;
        } else {
          updateSlotHints();
        }
        break;

      case 7:
        if (clicked || timer > 15000) {
          form.setText(texts.getString(64 + step));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;

      case 8:
        if (clicked) {
          running = false;

          // retry chooses between screens 1 and 9.
          if (retry) {
            Director.showScreen((short) 1);
          } else {
            Director.showScreen((short) 9);
          }
        }
        break;
    }
  }

  public void updateFrame() {
    if (paused) {
      handlePaused();
    } else {
      checkState();
      // Phases 1 and 4 skip updateTick.
      if (phase != 1 && phase != 4) {
        updateTick();
      }
    }

    switch (phase) {
      case 0: {
        startIntro();
      } break;

      case 1: {
        // Phase moves to 3 at the end of this case, so the form and the layout are built only
        // once.
        menuLayer.setValue(0, 1);
        boardLayer.setValue(0, 2);
        counterLayer.setActive(true);
        scoreForm.setActive(true);
        leftPanel.setActive(false);
        rightPanel.setActive(false);

        for (int i = 1; i < bubbles.length; ++i) {
          bubbles[i].setActive(false);
        }

        form = new Form();
        form.setImages(4104, 4097);
        form.setLayout(11);
        form.setShownCount(1);
        form.setScrollable(true);
        form.setAlignment(1);
        form.setText(texts.getString(63));
        step = 0;
        phase = 3;
        progress = 0;

        // Every element of each layer is placed with the rect 0, 0, 240, 160.
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 240;
        rect[3] = 160;

        for (int i = 0; i < menuLayer.getIndex(); ++i) {
          menuLayer.place(i, rect);
        }

        for (int i = 0; i < hudLayer.getIndex(); ++i) {
          hudLayer.place(i, rect);
        }

        for (int i = 0; i < mapLayer.getIndex(); ++i) {
          mapLayer.place(i, rect);
        }

        for (int i = 0; i < boardLayer.getIndex(); ++i) {
          boardLayer.place(i, rect);
        }

        for (int i = 0; i < bonusLayer.getIndex(); ++i) {
          bonusLayer.place(i, rect);
        }

        for (int i = 0; i < counterLayer.getIndex(); ++i) {
          counterLayer.place(i, rect);
        }
      } break;
      
      case 3: {
        updateRunning();
      } break;
    }
  }

  public void release() {
    super.release();
    if (form != null) {
      form.dispose();
      form = null;
    }
    // running is cleared here too, even when the lesson ends before step 8.
    Tutorial.running = false;
  }
}
