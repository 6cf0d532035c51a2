/*
 * Runs the title menus as a state machine on screenState; paint and update each branch on it.
 * update reads fresh key presses from KeyInput, moves the highlight and switches states, while
 * cheat entry on the main menu can set GameData.godMode. Loading a game reads save records through
 * GfxUtil.accessRecord into the static SaveData fields, then switches scenes. enter loads the
 * images that paint draws, and releaseImages drops them when a new game starts.
 */
package unnamed;

import com.garrevel.main.GameMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * screenState values: 0 main menu, 1 sound setting, 2 exit question, 3 save slots, 4 help, 5
 * about, 6 quit confirmation, 7 network prompt, 8 more-games page.
 */
public final class MainMenuScreen2 extends Scene {
  /**
   * 主菜单操作提示信息
   */
  private String[] menuItems = new String[]{
      Localizer.translate("StartGame"), Localizer.translate("Continue"), Localizer.translate("moreGame"), Localizer.translate("GameSet"), Localizer.translate("GameHelp"), Localizer.translate("About"),
      Localizer.translate("Exit"), Localizer.translate("Yes"), Localizer.translate("No"), Localizer.translate("Open"), Localizer.translate("Close")
  };
  /**
   * Entries 0 to 2 title the three save panels, and entries 6 and 7 form the hint pair under the
   * banner.
   */
  private String[] saveMenuItems = new String[]{
      Localizer.translate("Save1"),
      Localizer.translate("Save2"),
      Localizer.translate("Save3"),
      Localizer.translate("Read"),
      Localizer.translate("Return"),
      Localizer.translate("Gate"),
      Localizer.translate("Read"),
      Localizer.translate("Return")
  };
  //作弊码
  private String cheatCode = "0*07*139";
  private StringBuffer inputBuffer = null;
  /**
   * 当前选中的菜单项
   */
  private int selectedIndex = 0;
  /**
   * 标记当前界面状态，如主菜单、设置、存档界面
   */
  private int screenState = 0;
  /**
   * 菜单选项的最大索引，随着界面变化
   */
  private int maxIndex = 0;
  /**
   * 是否正在输入作弊码
   */
  private boolean inputActive = false;
  /**
   * 背景滚动偏移
   */
  private int[] bgOffsets = new int[3];
  /**
   * Layer 0 is drawn centered, layer 1 scrolls sideways as two side-by-side copies, and layer 2
   * sits centered 40 px above the bottom edge.
   */
  private Image[] bgImages = new Image[3];
  private Image bannerImage = null;
  private int[] barColors = new int[]{
      0x00ecfcff, 0x0025afef, 0x00aed8f4, 0x00121516
  };
  //帮助与关于页面
  private ScrollText aboutPage, helpPage;
  /**
   * 更多游戏页面的图片
   */
  private Image moreGamesImage;
  /**
   * Moves the settings bar left so its 10-pixel length centers on the label: for label x 90, the
   * bar runs from 85 to 95.
   */
  private int difficultyOffset = 5;
  //存档界面：[0]为阶段，[2]为横幅滑动量
  private int[] dialogStates = new int[]{
      0, 0, 0
  };
  /**
   * Save slot under the highlight, numbered 1 to 3; saveData and saveLabels are indexed 0 to 2.
   */
  private int selectedSlot = 1;
  /**
   * Green channel of the slot highlight, which pulses between 0 and 255 in steps of 5;
   * highlightPhase 0 means rising and 1 means falling.
   */
  private int highlightLevel = 0;
  private int highlightPhase = 0;
  private boolean slotLoaded = false;
  /**
   * 三个存档槽的原始数据
   */
  public byte[][] saveData = new byte[3][];
  /**
   * For each slot: [0] is the chapter-stage label, [1] the save time text, and [2] the translated
   * New marker or empty. An empty [0] marks a slot with no save.
   */
  public String[][] saveLabels = new String[][]{
      {
          "", "", ""
      }, {
          "", "", ""
      }, {
          "", "", ""
      }
  };

  public MainMenuScreen2() {
    inputBuffer = new StringBuffer();

    // screenState starts at 0, so maxIndex 6 allows the seven main items, 0 to 6.
    if (screenState == 0) {
      maxIndex = 6;
    }
    // Resets the shared progress to new-game values before any slot is loaded.
    SaveData.stagesCleared = 0;
    SaveData.captainLevel = 1;
    SaveData.money = 0;
    SaveData.chosenBoat = 0;
    SaveData.fleet.removeAllElements();
    SaveData.ownedBooms = null;

    //关于与帮助页面，文件路径
    aboutPage = new ScrollText(
        210,
        250, "/n/0.txt"
    );
    helpPage = new ScrollText(
        210,
        250, "/n/1.txt"
    );
  }

  /**
   * Audio may not exist yet. Audio is paused only when sound is enabled, and onShow resumes it
   * under the same test.
   */
  public final void onHide() {
    //如果音频模块尚未初始化
    if (GameCanvas.audio == null) {
      return;
    }

    //如果声音打开，暂停音乐
    if (GameCanvas.audio.enabled) {
      GameCanvas.audio.pause();
    }
  }

  /**
   * 显示时恢复音乐
   */
  public final void onShow() {
    if (GameCanvas.audio == null) {
      return;
    }

    //声音打开的情况下，恢复播放
    if (GameCanvas.audio.enabled) {
      GameCanvas.audio.resume();
    }
  }

  //主模块绘制
  public final void paint(Graphics g) {
    // Drawing order sets the layers: static background, scrolling strip, bottom image, then the
    // state's own UI on top.
    if (bgImages[0] != null) {
      g.drawImage(bgImages[0], 120, 160, 3);
    }

    if (bgImages[1] != null) {
      g.drawImage(bgImages[1], bgOffsets[0], 0, 20);
      // The second copy sits one width to the right, so the strip wraps without a gap: with a
      // 240-pixel image at offset -100, the copies start at -100 and 140.
      g.drawImage(
          bgImages[1],
          bgOffsets[0] + bgImages[1].getWidth(),
          0,
          20
      );
    }

    if (bgImages[2] != null) {
      g.drawImage(
          bgImages[2],
          120,
          (320 - bgImages[2].getHeight() - 40),
          17
      );
    }

    switch (screenState) {
      //菜单界面
      case 0:
        //游戏主菜单
        g.setColor(0x00aed8f4);

        int i;
        // Each item gets a bar 22 px below the previous one, starting at y = 67 + 22i and running
        // from x 80 to 160, just under its label at y = 50 + 22i.
        for (i = 0; i < 7; i++) {
          drawBars(g,
              barColors,
              80, (45 + 22 * i) + 22, 80
          );
        }

        //七个菜单
        for (i = 0; i < 7; i++) {
          GfxUtil.drawColoredString(g,
              menuItems[i],
              120,
              (32 + i * 22) + 18,
              17,
              selectedIndex == i ? 0x00fafaff : (i == 2) ? 0x00ff0000 : 0x001b315d
          );
        }

        g.setClip(0, 0, 240, 320);
        break;
      case 1:
        //设置界面
        drawBars(g,
            barColors,
            selectedIndex == 0 ? 90 - difficultyOffset : 150 - difficultyOffset, 159, 10
        );

        GfxUtil.drawColoredString(g,
            Localizer.translate("Ask Difficulty"), 120, 80, 17, 0x00f6f8ff
        );

        GfxUtil.drawColoredString(g,
            Localizer.translate("Difficult"), 90, 140, 17, 0x00f6f8ff
        );

        GfxUtil.drawColoredString(g,
            Localizer.translate("Easy"), 150, 140, 17, 0x00f6f8ff
        );

        g.setColor(0x00ffffff);
        // Anchor 40 is BOTTOM | RIGHT, which puts the Return label in the lower-right corner.
        g.drawString(Localizer.translate("Return"), 240, 320, 40);
        break;
      case 2:
        //是否退出
        GfxUtil.drawColoredString(g, Localizer.translate("Ask Exit"), 120, 80, 17, 0x00f6f8ff);

        GfxUtil.drawColoredString(g, menuItems[8], 90, 140, 17, 0x00f6f8ff);

        GfxUtil.drawColoredString(g, menuItems[7], 150, 140, 17, 0x00f6f8ff);
        break;
      case 3:
        //存档模块
        drawSaveSlots(g);
        break;
      case 4:
        //游戏帮助
        drawHelpScreen(g);
        break;
      case 5:
        //游戏关于
        drawAboutScreen(g);
        break;
      case 6:
        //确认退出
        drawQuitConfirm(g);
        break;
      case 7:
        //更多游戏
        //弹出联网游戏，是否开启
        drawExitConfirm(g);
        break;
      case 8:
        //更多游戏页面
        drawMoreGamesScreen(g);
        break;
    }
  }

  public final void update() {
    //每帧移动2个像素
    if (bgImages[1] != null) {
      // Scrolls 2 px per frame and wraps after one full width: for a 240-pixel image, the offset
      // runs 0, -2, ... down to -240, then back to 0.
      if ((bgOffsets[0] -= 2) <= -bgImages[1].getWidth()) {
        bgOffsets[0] = 0;
      }
    }
    switch (screenState) {
      case 0:
      case 1:
        //上一项
        if (KeyInput.consumeKeyPress(1028) || KeyInput.consumeKeyPress(4112)) {
          if (selectedIndex > 0) {
            selectedIndex--;
          } else {
            selectedIndex = maxIndex; //超过，重置回去
          }
        } else if (KeyInput.consumeKeyPress(2304) || KeyInput.consumeKeyPress(8256)) {
          //下一项
          if (selectedIndex < maxIndex) {
            selectedIndex++;
          } else {
            selectedIndex = 0; //超过重置0
          }
        } else if ((KeyInput.consumeKeyPress(49184)) || (KeyInput.consumeKeyPress(16416))) {
          //确认
          inputActive = false;
          clearInput();

          switch (screenState) {
            case 0:
              activateMainItem(selectedIndex);

              break;

            case 1:
              activateSettingsItem(selectedIndex);

              break;
          }

          // Drops the remaining key state so that a key still held is not read again by the newly
          // shown screen.
          KeyInput.clearKeyState();
        } else if (KeyInput.consumeKeyPress(524288)) {
          //切换作弊码输入
          inputActive = (!inputActive);

          if (!inputActive) {
            clearInput();
          }
        } else if (KeyInput.consumeKeyPress(65536)) {
          //返回
          switch (screenState) {
            case 0:
              break;

            case 1:
              screenState = 0;
              selectedIndex = 2;
              maxIndex = 6;

              break;
          }
        }

        // Input is only recorded while cheat entry is active and God mode is not yet on.
        // Otherwise the buffer is emptied every frame.
        if (inputActive && (!GameData.godMode)) {
          // Runs after the branches above, so it only sees presses they did not consume in this
          // frame.
          recordCheatKeys();
        } else {
          clearInput();
        }

        return;

      case 2:
        if (KeyInput.consumeKeyPress(32768)) {
          handleExitChoice(1);
        } else if (KeyInput.consumeKeyPress(65536)) {
          handleExitChoice(0);
        }

        return;
      case 3:
        updateSaveSlots();
        return;
      case 4:
        updateHelp();
        return;
      case 5:
        updateAbout();
        return;
      case 6:
        if (KeyInput.consumeKeyPress(32768)) {
          screenState = 8;
        }

        if (KeyInput.consumeKeyPress(65536)) {
          screenState = 0;

          return;
        }
        break;


      case 7:
      case 8:
        handleMoreGames();
        break;
    }
  }

  private void activateMainItem(int item) {
    switch (item) {
      case 0://开始游戏
        GameCanvas.setScene(new LoadingScene(new StoryScreen()));
        releaseImages();
        return;

      case 1://载入游戏
        // Reads all slot labels first, then opens the save screen with the banners closed so that
        // stage 0 slides them in.
        loadSaveSlots();
        screenState = 3;
        dialogStates[0] = 0;
        dialogStates[2] = 0;
        return;

      case 2://更多游戏
        screenState = 7;
        return;

      case 3://游戏设置
        screenState = 1;
        // The highlighted entry shows the current sound state; confirming an entry sets it.
        selectedIndex = (GameCanvas.audio.enabled ? 0 : 1);
        maxIndex = 1;
        return;

      case 4://游戏帮助
        screenState = 4;
        return;

      case 5://关于
        screenState = 5;
        return;
      case 6://退出
        screenState = 6;
        selectedIndex = 0;
        break;
    }
  }

  /**
   * 设置界面的确认操作：0开启声音，1关闭声音，两个选项都返回主菜单
   *
   * @param item 选中的选项
   */
  private void activateSettingsItem(int item) {
    // Toggles only when the chosen state differs from the current one: with sound enabled, item 0
    // changes nothing and item 1 turns it off.
    if ((item == 0) != GameCanvas.audio.enabled) {
      GameCanvas.audio.toggleOption("sound");
    }
    switch (item) {
      case 0:
        //回上一屏
        screenState = 0;
        selectedIndex = 2;
        maxIndex = 6;
        return;

      case 1:
        screenState = 0;
        selectedIndex = 2;
        maxIndex = 6;
        break;
    }
  }

  /**
   * 退出询问的选择处理
   *
   * @param choice 0进入确认退出界面，1返回主菜单
   */
  private void handleExitChoice(int choice) {
    switch (choice) {
      case 0:
        screenState = 6;

        selectedIndex = 6;

        maxIndex = 6;

        return;

      case 1:
        screenState = 0;
        selectedIndex = 6;
        maxIndex = 6;
        break;
    }
  }

  /**
   * 输入作弊码
   */
  private void recordCheatKeys() {
    // Only the main menu records keys. Keys pressed in the same frame are appended in the order
    // tested below, not in the order they were pressed.
    if (screenState == 0) {
      if (KeyInput.consumeKeyPress(262144)) {
        inputBuffer.append("*");
      }
      if (KeyInput.consumeKeyPress(524288)) {
        inputBuffer.append("#");
      }
      if (KeyInput.consumeKeyPress(1)) {
        inputBuffer.append("0");
      }
      if (KeyInput.consumeKeyPress(2)) {
        inputBuffer.append("1");
      }
      if (KeyInput.consumeKeyPress(8)) {
        inputBuffer.append("3");
      }
      if (KeyInput.consumeKeyPress(32)) {
        inputBuffer.append("5");
      }
      if (KeyInput.consumeKeyPress(128)) {
        inputBuffer.append("7");
      }
      if (KeyInput.consumeKeyPress(512)) {
        inputBuffer.append("9");
      }

      // God mode stays on only while the buffer equals cheatCode exactly. Once it is set,
      // update stops recording and clears the buffer.
      if (cheatCodeEntered()) {
        GameData.godMode = true;
      } else {
        GameData.godMode = false;
      }
    }
  }

  /**
   * 以(x,y)为起点，逐行绘制不同颜色的水平线条
   *
   * @param g        图像对象
   * @param barColor 每行的颜色
   * @param x
   * @param y
   * @param length   线条长度
   */
  private static void drawBars(Graphics g, int[] barColor, int x, int y, int length) {
    //遍历颜色数组
    for (int i = 0; i < barColor.length; i++) {
      g.setColor(barColor[i]);
      // Lines stack one pixel apart starting at y, and each spans x to x + length inclusive, so
      // length 80 from x 80 covers 81 pixels.
      g.drawLine(
          x, (y + 1 * i), (x + length), (y + 1 * i));
    }
  }

  /**
   * 存档界面
   *
   * @param g
   */
  private void drawSaveSlots(Graphics g) {
    int bannerHeight = bannerImage.getHeight();

    //两侧横幅向中间滑入
    if (bannerImage != null) {
      // Anchor 6 is VCENTER | LEFT. The left banner's right edge sits at the slide amount and the
      // right banner starts at 240 minus it, so both move inward as the slide grows.
      g.drawImage(bannerImage,
          (-bannerImage.getWidth() +
              dialogStates[2]),
          (160),
          6
      );
      g.drawImage(bannerImage,
          (240 - dialogStates[2]),
          160,
          6
      );
    }

    switch (dialogStates[0]) {
      case 0:
        //横幅滑入中
        return;
      case 1:
        int boxHeight = bannerHeight - 50;
        // The panels are centered vertically on y = 160 around the banner. For example, with a
        // bannerHeight of 150, boxTop = 110 and boxHeight = 100.
        int boxTop = 160 -
            (
                bannerHeight / 2) + 25;

        //三个存档框
        drawPanel(g,
            (17),
            boxTop,
            57, boxHeight
        );
        // Panels start every 74 px (a 17 gap plus 57 width): x = 17, 91 and 165, which matches the
        // 17 * (i + 1) + 57 * i used for the text below.
        drawPanel(g,
            (91),
            boxTop,
            57,
            boxHeight
        );
        drawPanel(g,
            (165),
            boxTop,
            57,
            boxHeight
        );

        //存档编号
        GfxUtil.drawColoredString(g,
            saveMenuItems[0],
            20,
            boxTop,
            20,
            0x00ffffff
        );

        GfxUtil.drawColoredString(g,
            saveMenuItems[1],
            94,
            boxTop,
            20,
            0x00ffffff
        );

        GfxUtil.drawColoredString(g,
            saveMenuItems[2],
            168,
            boxTop,
            20,
            0x00ffffff
        );

        //存档信息，新存档用橙色显示
        for (int i = 0; i < 3; i++) {
          if (saveLabels[i][2].length() != 0) {
            g.setColor(16754688);
          } else {
            g.setColor(16777215);
          }

          g.drawString(saveLabels[i][0],
              17 * (i + 1) + 57 * i + 3,
              boxTop + 40,
              20
          );

          g.drawString(saveLabels[i][1],
              17 * (i + 1) + 57 * i + 3,
              boxTop + 20,
              20
          );
        }

        //高亮闪动选中
        g.setColor(130,
            highlightLevel,
            130
        );
        // Uses the same formula with the 1-based slot: slot 1 gives x 17, slot 2 gives 91 and slot
        // 3 gives 165. The inner rectangle makes the outline two pixels thick.
        g.drawRect((17 * selectedSlot + 57 * (selectedSlot - 1)),
            boxTop, 57, boxHeight);
        g.drawRect((17 * selectedSlot + 57 * (selectedSlot - 1) + 1),
            (boxTop + 1),
            55, (boxHeight - 2)
        );

        //最下方加上提示
        GfxUtil.drawStringPair(g,
            saveMenuItems[6],
            saveMenuItems[7],
            0, 240, 160 + bannerHeight / 2, 16777215
        );
        return;
    }
  }

  /**
   * 画一个存档框
   *
   * @param g 图像对象
   * @param x
   * @param y
   * @param w
   * @param h
   */
  private static void drawPanel(Graphics g, int x, int y, int w, int h) {
    //填充背景颜色
    g.setColor(1657452);

    g.fillRect(x, y, w, h);

    //边框颜色
    g.setColor(10933491);

    // drawRect covers w + 1 by h + 1 pixels, so the border reaches one pixel past the fill on the
    // right and bottom.
    g.drawRect(x, y, w, h);
  }

  private void updateSaveSlots() {
    switch (dialogStates[0]) {
      case 0:
        //横幅滑入，超过120后进入选择阶段
        dialogStates[2] += 15;

        // The slide grows 15, 30, ... 120, and only at 135 does it pass 120, so stage 1 starts
        // after nine frames with the banners at 135.
        if (dialogStates[2] > 120) {
          dialogStates[0] = 1;
        }
        return;

      case 1:
        //左右切换存档槽(1~3)
        if (KeyInput.consumeKeyPress(4112)) {
          if (selectedSlot > 1) {
            selectedSlot -= 1;
          }
        }

        if (KeyInput.consumeKeyPress(8256)) {
          if (selectedSlot < 3) {
            selectedSlot += 1;
          }
        }

        // Confirm, or a tap in the 20 by 20 box at (0, 192), loads the slot; a slot with an empty
        // label only prints a message.
        if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 960 / 5, 20, 20)) {
          if (!saveLabels[(selectedSlot - 1)][0].equals("")) {
            slotLoaded = loadSaveSlot(selectedSlot - 1);

            // Whatever the load result, the save screen closes to the main menu with its stage
            // reset. Only a successful load switches to ShipyardScreen with newGame cleared.
            for (int i = 0; i < dialogStates.length; i++) {
              dialogStates[i] = 0;
            }

            selectedIndex = 0;
            screenState = 0;

            if (slotLoaded) {
              GameData.newGame = false;
              GameCanvas.setScene(new LoadingScene(new ShipyardScreen()));
            }
          } else {
            System.out.println("大哥，这里没有存档，你看清楚了吗？");
          }
        }

        // Back, or a tap at (220, 192), starts stage 2, which slides the banners out.
        if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(220, 960 / 5, 20, 20)) {
          dialogStates[0] = 2;
        }

        // Pulse: 51 steps of 5 reach exactly 255, one more frame flips the phase, and the level
        // then falls back to 0 the same way.
        if (highlightPhase == 0) {
          if (highlightLevel < 255) {
            highlightLevel += 5;
          } else {
            highlightPhase = 1;

          }
        } else if (highlightPhase == 1) {
          if (highlightLevel > 0) {
            highlightLevel -= 5;


          } else {
            highlightPhase = 0;
          }
        }
        return;

      case 2:
        //横幅滑出，结束后回到主菜单
        dialogStates[2] -= 15;

        // Sliding out counts down from 135 in steps of 15 to 0. Key state is cleared so that
        // presses made during the slide do not act on the menu.
        if (dialogStates[2] <= 0) {
          screenState = 0;
          dialogStates[0] = 0;

          KeyInput.clearKeyState();

          return;
        }
        break;
    }
  }

  private void clearInput() {
    if (inputBuffer != null) {
      inputBuffer.delete(0, inputBuffer.length());
    }
  }

  /**
   * 输入内容是否与作弊码一致
   *
   * @return
   */
  private boolean cheatCodeEntered() {
    if (inputBuffer.toString().equals(cheatCode)) {
      return true;
    }

    return false;
  }

  public final void enter() {
    for (int i = 0; i < this.bgImages.length; i++) {
      // Builds the paths /j/000.png, /j/001.png and /j/002.png from the loop index.
      this.bgImages[i] = GfxUtil.loadImage("/j/00" + i + ".png");
    }

    this.bannerImage = GfxUtil.loadImage("/b/406.png");

    try {
      this.moreGamesImage = Image.createImage("/charge/last.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void releaseImages() {
    for (int i = 0; i < this.bgImages.length; i++) {
      this.bgImages[i] = null;
    }

    this.moreGamesImage = null;
    this.bannerImage = null;

    this.moreGamesImage = null;
  }

  private void loadSaveSlots() {
    for (int i = 0; i < 3; i++) {
      // Record names are the slot numbers "0", "1" and "2". A null result leaves that slot's
      // labels unchanged, which is empty at first.
      this.saveData[i] = GfxUtil.accessRecord(true, null, i + "");

      if (this.saveData[i] != null) {
        // The label combines byte 52 (the chapter) with byte 0 (the stage). Byte 53 holds the
        // length of the save time text that starts at byte 54.
        this.saveLabels[i][0] = (this.saveData[i][52] + "-" + this.saveData[i][0] + "");

        // Byte 53 gives the text length, so a value of 16 copies bytes 54 to 69. new String uses
        // the platform default encoding.
        byte[] timeText = new byte[this.saveData[i][53]];
        System.arraycopy(this.saveData[i], 54, timeText, 0, timeText.length);

        this.saveLabels[i][1] = new String(timeText);
      }
    }

    byte[] newSlots;

    // Record "new" holds one byte per slot; any nonzero byte shows the translated New marker for
    // that slot.
    if ((newSlots = GfxUtil.accessRecord(true, null, "new")) != null) {
      for (int i = 0; i < 3; i++) {
        this.saveLabels[i][2] =
            ((newSlots[i] == 0) ? "" : Localizer.translate("New"));
      }
    }
  }

  /**
   * Record layout read here: 0 stages cleared, 1 captain level, 2 to 5 money, 6 chosen boat, 7
   * fleet size, 8 onward fleet entries, 11 + i * 3 + j level of fleet member j in list i, 33 to 38
   * owned booms, 43 to 46 chapters cleared, 52 current chapter. Bytes are signed, so a stored 200
   * reads back as -56.
   */
  private boolean loadSaveSlot(int slot) {
    byte[] record;

    //关卡档位
    SaveData.stagesCleared = (record = GfxUtil.accessRecord(true, null, slot + ""))[0];

    //船长等级
    SaveData.captainLevel = record[1];
    //金钱，4字节
    SaveData.money = bytesToInt(new byte[]{record[2], record[3], record[4], record[5]});

    //选中的船
    SaveData.chosenBoat = record[6];

    //数据清零
    if (SaveData.fleet.size() > 0) {
      SaveData.fleet.removeAllElements();
    }

    // Each of the seven level lists is created if absent and then emptied, so the refill below
    // never appends to old entries.
    for (int i = 0; i < SaveData.fleetLevels.length; i++) {
      if (SaveData.fleetLevels[i] == null) {
        SaveData.fleetLevels[i] = new Vector();
      }

      if (SaveData.fleetLevels[i].size() > 0) {
        SaveData.fleetLevels[i].removeAllElements();
      }
    }

    for (int i = 0; i < record[7]; i++) {
      SaveData.fleet.addElement("" + record[(8 + i)]);
    }

    for (int i = 0; i < SaveData.fleetLevels.length; i++) {
      for (int j = 0; j < SaveData.fleet.size(); j++) {
        SaveData.fleetLevels[i].addElement(record[(11 + i * 3 + j)] + "");
      }
    }

    //更新已购支援
    SaveData.ownedBooms = new boolean[]{
        record[33] != 0,
        record[34] != 0,
        record[35] != 0,
        record[36] != 0,
        record[37] != 0,
        record[38] != 0
    };

    //更新已通关章节
    SaveData.chaptersCleared = new boolean[]{
        record[43] != 0,
        record[44] != 0,
        record[45] != 0,
        record[46] != 0
    };

    //更新章节
    SaveData.currentChapter = record[52];
    return true;
  }

  //小端序4字节转int
  private static int bytesToInt
      (byte[] bytes) {
    // Little-endian: {0x10, 0x27, 0, 0} gives 0x2710 = 10000. The masks drop the sign extension
    // that a byte such as 0x80 would otherwise spread into the higher bits.
    return

        bytes[0] & 0xFF | bytes[1] << 8 & 0xFF00 | bytes[2] << 16 & 0xFF0000 | bytes[3] << 24 &

            0xFF000000
        ;
  }

  private void drawHelpScreen(Graphics g) {
    GfxUtil.fillBackground(g, 0x000000);

    g.setColor(0x00ffffff);
    g.drawString(Localizer.translate("GameHelp"), 120, 10, 17);

    GfxUtil.drawStringPair(g,
        "",
        Localizer.translate("Return"),
        0, 240, 320, 0x00ffffff
    );

    this.helpPage.draw(g, 15, 50);
  }

  private void drawAboutScreen(Graphics g) {
    GfxUtil.fillBackground(g, 0x000000);

    g.setColor(0x00FFFFFF);
    g.drawString(Localizer.translate("About"), 120, 10, 17);

    GfxUtil.drawStringPair(g,
        "",
        Localizer.translate("Return"), 0,
        240, 320, 0x00FFFFFF
    );

    this.aboutPage.draw(g, 15, 50);
  }

  private void updateHelp() {
    this.helpPage.handleScroll(15, 50);

    // The back key, or a tap in the 40 by 40 box at (200, 290) where Return is drawn, returns to
    // the menu.
    if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(200, 290, 40, 40)) {
      this.screenState = 0;
    }
  }

  private void updateAbout() {
    this.aboutPage.handleScroll(15, 50);

    if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(200, 290, 40, 40)) {
      this.screenState = 0;
    }
  }

  private void drawMoreGamesScreen(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 320);

    g.setColor(0x00FFFFFF);

    g.drawImage(this.moreGamesImage, 120, 160, 3);

    g.drawString("更多精彩游戏", 120, 126, 17);
    g.drawString("尽在游戏频道", 120, 150, 17);
    g.drawString("wap.gamechannel.example", 120, 174, 17);

    g.drawString("确认", 2, 318, 36);
    g.drawString("退出", 238, 318, 40);
  }

  /**
   * 询问是否退出游戏并激活联网
   *
   * @param g
   */
  private static void drawExitConfirm(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 320);

    g.setColor(0x00FFFFFF);

    g.drawString("是否退出游戏", 120, 126, 17);
    g.drawString("并激活联网", 120, 150, 17);

    g.drawString("是", 2, 318, 36);
    g.drawString("否", 238, 318, 40);
  }

  private static void drawQuitConfirm(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 320);

    g.setColor(0x00FFFFFF);

    g.drawString("确认退出", 120, 126, 17);

    g.drawString("是", 2, 318, 36);
    g.drawString("否", 238, 318, 40);
  }

  /**
   * 更多游戏与确认退出界面的按键处理
   * 确认时打开链接并退出程序
   */
  private void handleMoreGames() {

    // On either the network prompt or the more-games page, confirm asks the platform to open the
    // link and then quits. The finally block runs the quit even when the request throws.
    if (KeyInput.consumeKeyPress(32768)) {
      this.screenState = 0;

      try {
        GameMIDlet.instance.platformRequest("http://portal.gamechannel.example/gamecms/go/jpgd");
      } catch (ConnectionNotFoundException e) {
        e.printStackTrace();
      } finally {
        GameMIDlet.quitApp();
      }
    }

    if (KeyInput.consumeKeyPress(65536)) {
      // Back on the network prompt returns to the menu; on the more-games page it quits.
      if (this.screenState != 8) {
        this.screenState = 0;

        return;
      }

      GameMIDlet.quitApp();
    }
  }
}
