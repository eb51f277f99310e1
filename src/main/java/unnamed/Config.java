package unnamed;

import javax.microedition.lcdui.Graphics;

public class Config extends LevelScene {

  private Form form;
  private int step;
  private int timer;

  public static boolean active;
  public static boolean textShown;
  public static boolean retry;

  public Config() {
    active = true;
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

    phase = -1;

    resetLevelState();
  }

  public void startPlay() {
    // Do nothing
  }

  protected void updateRunning() {
    int itemState = actors[0].getState();
    boolean clicked = false;

    if (input.released[0]) {
      rect = form.getBounds();
      if (!input.contains(rect, 0)) {
        clicked = true;
      } else if (!form.isDone()) {
        clicked = true;
      }
    }

    if (step > 4) {
      checkBubbleHits();
      if (LevelScene.scoreDirty) {
        label.setLabel(9, (new StringBuffer()).append(LevelScene.coinsEarned + LevelScene.coinsLost).toString());

        summaryPanel.setLabel(2, (new StringBuffer()).append('$').append(LevelScene.coinsEarned).toString());

        LevelScene.scoreDirty = false;
      }
    }

    switch (step) {
      case 0:
        if (itemState == 1) {
          form.setText(Strings.getString(64));
          Config.textShown = true;
          timer = 0;
          ++step;
        } else if (clicked) {
          actors[0].reset();
        }
        break;

      case 1:
        if (clicked || timer > 15000) {
          form.setText(Strings.getString(65));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;

      case 2:
        if (clicked || timer > 15000) {
          form.setText(Strings.getString(66));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;


      case 3:
        if (input.released[0]) {
          rect[0] = input.getY(0);
          rect[1] = input.getX(0);
          rect[2] = 1;
          rect[3] = 1;

          int slot = boardLayer.findSlot(3, rect);
          int firstChoice = slots[0].getChoice();
          if (firstChoice < 0) {
            if (slot == 0 || slot == 1) {
              slots[0].setChoice(slot);
              label.setLabel(slot, (new StringBuffer()).append(slotCounts[slot]).toString());
            }
          } else if ((firstChoice == 0 && slot == 1) || (firstChoice == 1 && slot == 0)) {
            slots[1].setChoice(slot);
            form.setText(Strings.getString(67));
            label.setLabel(slot, (new StringBuffer()).append(slotCounts[slot]).toString());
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

          if (boardLayer.findSlotRange(1, 4, rect)) {
            findCombo();
            for (int i = 0; i < 1 + LevelScene.bonusBoost; ++i) {
              items[((ObstacleLayer.hitIndex + i) % 10)].setCombo(comboIndex);
            }

            for (int i = 0; i < slots.length; ++i) {
              slots[i].clearSlot();
            }

            form.setText(Strings.getString(68));
            boardLayer.setValue(1, 0);
            comboFound = false;
            comboIndex = -1;
            ++step;
          }
        }
        break;

      case 5:
        if (actors[0].getState() == 0) {
          form.setText(Strings.getString(64 + step));

          for (int i = 0; i < 2; ++i) {
            slotCounts[i] = 0;
            boardLayer.setValue(4 + i, LevelScene.bonusLevel * 2);
            label.setLabel(i, (new StringBuffer()).append(slotCounts[i]).toString());
          }

          timer = 0;
          ++step;
        }
        break;

      case 6:
        if (!(slotCounts[0] == 0 || slotCounts[1] == 0)) {
          form.setText(Strings.getString(64 + step));
          timer = 0;
          ++step;
        } else {
          updateSlotHints();
        }
        break;

      case 7:
        if (clicked || timer > 15000) {
          form.setText(Strings.getString(64 + step));
          timer = 0;
          ++step;
        } else {
          timer += delta;
        }
        break;

      case 8:
        if (clicked) {
          active = false;

          if (retry) {
            director.show((short) 1);
          } else {
            director.show((short) 9);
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
      if (phase != 1 && phase != 4) {
        updateTick();
      }
    }

    switch (phase) {
      case 0: {
        startIntro();
      } break;

      case 1: {
        menuLayer.setValue(0, 1);
        boardLayer.setValue(0, 2);
        counterLayer.setVisible(true);
        label.setVisible(true);
        leftPanel.setVisible(false);
        rightPanel.setVisible(false);

        for (int i = 1; i < actors.length; ++i) {
          actors[i].setVisible(false);
        }

        form = new Form();
        form.setAlignment(4104, 4097);
        form.setLayout(11);
        form.setStyle(1);
        form.setScrollable(true);
        form.setCentered(true);
        form.setText((new StringBuffer()).append(Strings.getString(63)).append(Strings.getString(63)).toString());
        step = 0;
        phase = 3;
        progress = 0;

        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 240;
        rect[3] = 160;

        for (int i = 0; i < menuLayer.size(); ++i) {
          menuLayer.place(i, rect);
        }

        for (int i = 0; i < hudLayer.size(); ++i) {
          hudLayer.place(i, rect);
        }

        for (int i = 0; i < mapLayer.size(); ++i) {
          mapLayer.place(i, rect);
        }

        for (int i = 0; i < boardLayer.size(); ++i) {
          boardLayer.place(i, rect);
        }

        for (int i = 0; i < bonusLayer.size(); ++i) {
          bonusLayer.place(i, rect);
        }

        for (int i = 0; i < counterLayer.size(); ++i) {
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
    Config.active = false;
  }
}
