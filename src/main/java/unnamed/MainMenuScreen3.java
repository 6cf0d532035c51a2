/*
 * Runs the chapter map scene. enter loads the map and the boat and marker sprites, then restores a
 * saved boat and scroll position and may start a return story. update and paint both switch on
 * state: 0 for map input, 1 for a story box, 2 for the chapter-end fade, 3 for the stage tip panel
 * and 4 for quit confirmation. Confirming on a pin goes to the shipyard, or else to an optional
 * story and then the tip panel. Entering the tip panel through enterState rolls enemy tiers and
 * saves the map position in GameData, which enter reads back next time.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 关卡地图界面
//   关卡标记在界面上的坐标 = mapOffset + 图中坐标

public final class MainMenuScreen3 extends Scene {

    // -----------------------------------------------------------------------
    // Asset resources
    // -----------------------------------------------------------------------
    /** 具体图像资源：
     *    0：游戏地图
     *    1：小船
     *    2：下一关标记
     *    3：已通关标记
     */
    private Image[] sprites = new Image[4];

    /** 小船上方的动画 */
    private Particle animator = null;

    /** 动画图像 */
    private Image animationImage = null;

    /** 提示面板高度 */
    private int panelHeight = 111;

    /** 章节结束时的覆盖图像 */
    private Image fadeImage = null;

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------
    /** 小船在界面上的位置 */
    private int[] playerPos = new int[2];
    /**
     * 菜单状态
     *    0 - 地图输入监测（正常）
     *    1 - 剧情显示
     *    2 - 章节结束显示
     *    3 - 关卡提示
     *    4 - 返回主菜单确认
     */
    private int state = 0;

    // -----------------------------------------------------------------------
    // Level pin data (x / y positions in map space)
    // -----------------------------------------------------------------------
    /** 地图上关卡坐标数组 */
    private int[][] pinPositions = {
            {52, 135, 226, 253, 223, 124, 68, 89, 174, 244, 179, 103, 40},
            {397, 362, 391, 303, 208, 272, 220, 143, 154, 85, 35, 72, 33}
    };

    /**
     * 选中的关卡号
     *   0    - 船坞
     *   1~12 - 关卡
     */
    private int selectedIndex = 0;

    /** 船长等级是否足够进入所选关卡 */
    private boolean awaitingChoice = false;

    // -----------------------------------------------------------------------
    // Map scroll
    // -----------------------------------------------------------------------
    /** 地图左上角在界面上的位置
     *    mapOffset[0] 总是 <= 0
     */
    private int[] mapOffset = new int[2];

    /** 剧情结束后返回地图（第12关时转入章节结束画面） */
    private boolean returnStory = false;

    // -----------------------------------------------------------------------
    // Texts
    // -----------------------------------------------------------------------
    private String[] labels = {
        "",
        Localizer.translate("c0"),
        Localizer.translate("c1"),
        Localizer.translate("c2"),
        Localizer.translate("c3"),
        Localizer.translate("c4"),
        Localizer.translate("c5"),
        Localizer.translate("c6"),
        Localizer.translate("c7"),
        Localizer.translate("c8"),
        Localizer.translate("c9"),
        Localizer.translate("c10"),
        Localizer.translate("c11"),
        Localizer.translate("c12"),
        Localizer.translate("c13"),
        Localizer.translate("c14"),
        Localizer.translate("c15")
    };
    // labels 索引
    //    1 - 等级不足提示
    //    2,3 - 左右软键文字
    //    4 - 返回主菜单询问
    //    5 - 返回主菜单确认软键文字
    //    6 - 右下角文字
    //    7~16 - 随机关卡提示

    private int fadeIndex = 0;
    private int[] fadeAlphas = {50, 100, 150, 200, 250};

    // 当前提示文本在 labels 中的索引
    private int tipIndex = 0;
 
    // -----------------------------------------------------------------------
    // Story box data (for 剧情)
    // -----------------------------------------------------------------------
    /** 提示文字折行结果 */
    private String[] wrappedLines = null;
    /** 剧情文字列表 */
    private String[] storyLines = null;
    /** 剧情输出<TextBox>缓存 */
    private TextBox storyBox = null;

    /** 各关卡所需船长等级 */
    private int[] levelThresholds = {1, 6, 11, 16, 21, 26, 31, 36, 41, 46, 51, 56};

    // -----------------------------------------------------------------------
    // State transition
    // -----------------------------------------------------------------------
    private void enterState(int newState) {
        // Only state 3 gets setup work here; every other value is just stored. For state 3 the tip
        // label is wrapped to 240 px, breaking at a space, full-width comma or full-width period.
        // Enemy tiers are rolled, and the boat and scroll positions are copied into GameData.
        switch (newState) {
            case 3: // 关卡提示
                if (tipIndex == 1 && SaveData.selectedStage > 0) {
                    // Only the warning text gets the required rank appended. The selectedStage > 0
                    // guard keeps levelThresholds from being read at index -1.
                    wrappedLines = GfxUtil.wrapText(
                        labels[tipIndex] + ",\u9700\u8239\u957f\u7b49\u7ea7" + levelThresholds[SaveData.selectedStage - 1],
                        GameData.defaultFont, 240, " \uff0c\u3002");
                } else {
                    // The wrap width of 240 matches the screen width, so wrapped lines are drawn
                    // from x 0.
                    wrappedLines = GfxUtil.wrapText(labels[tipIndex], GameData.defaultFont, 240, " \uff0c\u3002");
                }
                // 为所选关卡随机抽取条目
                SaveData.enemyTiers = rollTiers();
                // 保存小船与地图位置
                GameData.mapBoatX    = playerPos[0];
                GameData.mapBoatY           = playerPos[1];
                GameData.mapScrollX            = mapOffset[0];
                GameData.mapScrollY           = mapOffset[1];
                // With this flag set, the next enter puts the boat and map back at these values
                // instead of the defaults.
                GameData.mapPositionSaved    = true;
                break;

            default:
                break;
        }
        // The state is set only after wrappedLines and the tiers are ready, so the first state 3
        // paint has its text.
        state = newState;
    }

    // -----------------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------------
    public final void paint(Graphics graphics) {
        // The clip is reset to the full 240x320 screen before each frame, because overlay drawing
        // also sets the clip.
        graphics.setClip(0, 0, 240, 320);
        // mapOffset is zero or negative, so the map image, which is larger than the screen,
        // appears scrolled.
        graphics.drawImage(sprites[0], mapOffset[0], mapOffset[1], Graphics.LEFT | Graphics.TOP);


        // While GameData.debugMode is set, fixed screen regions are outlined, and key 1 on the
        // map jumps to the chapter-end screen.
        if (GameData.debugMode) {
            graphics.setColor(0xAAAAAA);
            graphics.drawRect(100, 0, 40, 40);
            graphics.drawRect(100, 280, 40, 40);
            graphics.drawRect(0, 140, 40, 40);
            graphics.drawRect(200, 140, 40, 40);
            graphics.setColor(0xA000AA);
            graphics.drawRect(0, 0, 100, 140);
            graphics.drawRect(0, 180, 100, 140);
            graphics.drawRect(140, 0, 100, 140);
            graphics.drawRect(140, 180, 100, 120);
            graphics.drawRect(40, 40, 160, 240);
        }

        // Pins are drawn before the boat and the particle, so those appear on top of the markers.
        drawPins(graphics);
        // The boat is raised 1 px when frameCounter % 5 is 0, 1 or 2, which gives a bob.
        graphics.drawImage(sprites[1], playerPos[0], playerPos[1] - ((GfxUtil.frameCounter % 5 > 2) ? 0 : 1), Graphics.LEFT | Graphics.TOP);


        if (animator != null) {
            animator.draw(graphics);
        }

        switch (state) {
            case 1: // Story box overlay
                drawStory(graphics);
                break;

            case 2: // 章节结束画面
                // The overlay is built lazily. update sets it to null at each fade step, so it is
                // rebuilt with the next fadeAlphas value. A 120x160 tile drawn at four corners
                // covers the whole 240x320 screen.
                if (fadeImage == null) {
                    fadeImage = GfxUtil.createFilledImage(120, 160, 0, fadeAlphas[fadeIndex]);
                }
                if (fadeImage != null) {
                    graphics.drawImage(fadeImage, 0, 0, 0);
                    graphics.drawImage(fadeImage, 0, 160, 0);
                    graphics.drawImage(fadeImage, 120, 0, 0);
                    graphics.drawImage(fadeImage, 120, 160, 0);
                }
                break;

            case 3: // 关卡提示
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x164A6E);
                // The panel is centred vertically. With panelHeight 104 its top is 160 - 52 = 108
                // and its bottom is 212.
                graphics.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
                if (awaitingChoice) {
                    if (wrappedLines != null) {
                        // When the rank is high enough, only GameData.uiTexts[0] is shown at the
                        // panel top plus 20, and both soft labels are drawn.
                        GfxUtil.drawColoredString(graphics, GameData.uiTexts[0], 0, 160 - panelHeight / 2 + 20, 20, 0xAAAAAA);
                    }
                    GfxUtil.drawStringPair(graphics, labels[2], labels[3], 0, 240, 160 + panelHeight / 2, 0xAAAAAA);
                } else {
                    if (wrappedLines != null) {
                        for (int i = 0; i < wrappedLines.length; i++) {
                            // Line i sits at 128 + 20 * i when the height is 104, so four lines
                            // fill y 128 to 188, above the soft labels at 212.
                            GfxUtil.drawColoredString(graphics, wrappedLines[i], 0, 160 - panelHeight / 2 + 20 + i * 20, 20, 0xAAAAAA);
                        }
                    }
                    // The left label is empty because the left action is not accepted in this
                    // case.
                    GfxUtil.drawStringPair(graphics, "", labels[3], 0, 240, 160 + panelHeight / 2, 0xAAAAAA);
                }
                break;

            case 4: // 询问是否放弃游戏返回MainMenu
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x164A6E);
                graphics.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
                GfxUtil.drawColoredString(graphics, labels[4], 120, 140, Graphics.HCENTER | Graphics.TOP, 0xAAAAAA);
                GfxUtil.drawStringPair(graphics, labels[5], labels[3], 0, 240, 160 + panelHeight / 2, 0xAAAAAA);
                break;

            case 0: // 地图
            default:
                break;
        }
        // labels[6] is drawn last in every state, so it appears above any overlay.
        GfxUtil.drawColoredString(graphics, labels[6], 240, 320, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF);
    }

    private void drawPins(Graphics g) {
        g.setColor(0xFF0000);
        // Index 0, the shipyard, gets no marker here; the loop covers only stages 1 to 12.
        for (int i = 1; i < 13; i++) {
            // Subtracting 12 and 15 shifts the marker's top-left corner away from the map point.
            // 0x14 is Graphics.TOP | Graphics.LEFT.
            int sx = pinPositions[0][i] + mapOffset[0] - 12;
            int sy = pinPositions[1][i] + mapOffset[1] - 15;
            // With stagesCleared 3, pins 1 to 3 use the cleared sprite, pin 4 uses the next-stage
            // sprite, and pins 5 to 12 are not drawn.
            if (i <= SaveData.stagesCleared) {
                g.drawImage(sprites[3], sx, sy, 0x14);
            } else if (i == SaveData.stagesCleared + 1) {
                g.drawImage(sprites[2], sx, sy, 0x14);
            }
            if (GameData.debugMode) {
                g.drawRect(sx, sy, 40, 30);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Update logic
    // -----------------------------------------------------------------------
    public final void update() {
        // The particle animates in every state, not only on the map.
        if (animator != null) {
            animator.advance();
        }
        switch (state) {
            case 0: // 地图
                handleMapInput();
                break;

            case 1: // 剧情显示
                handleStoryInput();
                break;

            case 2: // 章节结束画面
                // The chapter is marked cleared on every state 2 tick, before the fade timing
                // check.
                SaveData.chaptersCleared[SaveData.currentChapter] = true;
                if ((GfxUtil.frameCounter % 5) != 0) {
                    break;
                }
                // fadeIndex only advances on ticks where frameCounter % 5 == 0, stepping from 0 to 3
                // (values 50 to 200). On the next such tick after index 3, the scene switches.
                if (fadeIndex < fadeAlphas.length - 2) {
                    fadeIndex++;
                    // Clearing the image makes paint rebuild it with the new fadeAlphas value.
                    fadeImage = null;
                } else {
                    animator = null;
                    // Chapters 0 to 2 move on to ChapterScene; chapter 3 and above go to
                    // CreditsScene.
                    if (SaveData.currentChapter < 3) {
                        GameCanvas.setScene(new LoadingScene(new ChapterScene()));
                    } else {
                        GameCanvas.setScene(new LoadingScene(new CreditsScene()));
                    }
                }
                break;

            case 3: // 关卡提示
                // The left key or tap leaves for the battle only when the rank is high enough.
                // Otherwise only the right key or tap, back to the map, is accepted.
                if (awaitingChoice && (
                    KeyInput.consumeKeyPress(49184) ||
                    KeyInput.consumeTapInRect(0, 160 + panelHeight / 2 - 20, 40, 20))) {
                    awaitingChoice = false;
                    animator = null;
                    KeyInput.clearKeyState();
                    GameCanvas.setScene(new LoadingScene(new MainMenuScreen()));
                }

                // Key 65536 or a tap in the 40x20 box at x 200 closes the panel. With panelHeight
                // 104 that box spans y 192 to 212.
                if (KeyInput.consumeKeyPress(65536) ||
                    KeyInput.consumeTapInRect(200, 160 + panelHeight / 2 - 20, 40, 20)) {
                    state = 0;
                    KeyInput.clearKeyState();
                    // Returning here skips the break, so no other input is handled in this tick.
                    return;
                }

                break;

            case 4: // 退出确认
                if (KeyInput.consumeKeyPress(49184) ||
                    KeyInput.consumeTapInRect(0, 160 + panelHeight / 2 - 20, 40, 20)) {
                    // Progress is wiped before the title scene loads. resetProgress leaves
                    // currentChapter and chaptersCleared untouched.
                    resetProgress();
                    state = 0;
                    animator = null;
                    // 执行： 返回标题画面
                    GameCanvas.setScene(new LoadingScene(new MainMenuScreen2()));
                }
                if (KeyInput.consumeKeyPress(65536) ||
                    KeyInput.consumeTapInRect(200, 160 + panelHeight / 2 - 20, 40, 20)) {
                    state = 0;
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each direction key moves the boat 6 px on screen and scrolls the map 4 px the other way. The
     * boat therefore moves 10 px relative to the map while scrolling is possible, and 6 px once
     * the map edge is reached.
     */
    private void handleMapInput() {
        // --- 移动小船并滚动地图 ---------------------------------------------------
        if (KeyInput.wasKeyPressed(1028)) {
            // The boat moves only while its new top stays strictly below y 0.
            if (playerPos[1] - 6 > 0) {
                // The map scrolls only while the offset stays negative. For example, an offset of
                // -2 would reach 2, so it stays at -2.
                if (mapOffset[1] + 4 < 0) {
                    mapOffset[1] += 4;
                }
                playerPos[1] -= 6;
            }
        }

        if (KeyInput.wasKeyPressed(2304)) {
            // The boat stops before its bottom edge reaches the screen bottom.
            if (playerPos[1] + 6 < 320 - sprites[1].getHeight()) {
                // The offset must stay above 320 minus the map height, so the bottom of the map
                // never rises above the bottom of the screen.
                if (mapOffset[1] - 4 > 320 - sprites[0].getHeight()) {
                    mapOffset[1] -= 4;
                }
                playerPos[1] += 6;
            }
        }

        if (KeyInput.wasKeyPressed(4112)) {
            if (playerPos[0] - 6 > 0) {
                if (mapOffset[0] + 4 < 0) {
                    mapOffset[0] += 4;
                }
                playerPos[0] -= 6;
            }
        }

        if (KeyInput.wasKeyPressed(8256)) {
            if (playerPos[0] + 6 < 240 - sprites[1].getWidth()) {
                // The horizontal limit works the same way: the offset stays above 240 minus the
                // map width, so the right edge of the map stays at or past the screen edge.
                if (mapOffset[0] - 4 > 240 - sprites[0].getWidth()) {
                    mapOffset[0] -= 4;
                }
                playerPos[0] += 6;
            }
        }
    
        // The particle follows the boat, centred horizontally and placed one boat height above the
        // boat's top.
        if (animator != null) {
            animator.setPosition(playerPos[0] + sprites[1].getWidth() / 2,
                                 playerPos[1] - sprites[1].getHeight());
        }
    
        if (KeyInput.consumeKeyPress(49184)) {
            // The hit test uses the boat's top-left corner on screen, not its centre.
            selectedIndex = pinAt(playerPos[0], playerPos[1]);
            if (selectedIndex == -1) {
                return;
            }
            // loadStory, the rank check and enterState all read the selected stage from
            // selectedStage, so it must be set before they run.
            SaveData.selectedStage = selectedIndex;
            // The shipyard skips the story and the rank check. It saves the map position and then
            // opens ShipyardScreen directly.
            if (selectedIndex == 0) {
                // 保存小船与地图位置
                GameData.mapBoatX = playerPos[0];
                GameData.mapBoatY        = playerPos[1];
                GameData.mapScrollX         = mapOffset[0];
                GameData.mapScrollY        = mapOffset[1];
                GameData.mapPositionSaved = true;
                if (GameData.mapPositionSaved) {
                    animator = null;
                    GameCanvas.setScene(new LoadingScene(new ShipyardScreen()));
                }
                return;
            } else {
                // Check if story can be loaded
                if (loadStory(0)) {
                    KeyInput.clearKeyState();
                    state = 1;
                    return;
                }
    
                int rank = SaveData.captainLevel;
                // Thresholds are indexed by stage - 1, so stage 1 needs rank 1 and stage 12 needs
                // rank 56. For example, rank 10 on stage 3, which needs 11, gets the warning tip 1
                // and no way to start.
                if (rank < levelThresholds[SaveData.selectedStage - 1]) {
                    tipIndex = 1;
                    awaitingChoice = false;
                } else {
                    // With enough rank, a random tip index between 7 and 16 is chosen and the left
                    // action is allowed.
                    tipIndex = GfxUtil.randomInt(7, 16);
                    awaitingChoice = true;
                }
            }
            KeyInput.clearKeyState();
            enterState(3);
            KeyInput.clearKeyState();
        }
    
        // Key 65536 on the map opens the quit confirmation in state 4.
        if (KeyInput.consumeKeyPress(65536)) {
            state = 4;
            KeyInput.clearKeyState();
        }
    

        if (GameData.debugMode && KeyInput.consumeKeyPress(1)) {
            state = 2;
            KeyInput.clearKeyState();
        }
    }

    /**
     * In story mode the confirm key or a tap anywhere on the screen advances the story box by one
     * page.
     */
    private void handleStoryInput() {
        if (KeyInput.consumeKeyPress(49184) ||
            KeyInput.consumeTapInRect(0, 0, 240, 320)) {
            if (!storyBox.isLastPage()) {
                storyBox.nextPage();
                storyBox.finishPage();
            } else {
                // After the return story, with all 12 stages cleared, the chapter-end fade in
                // state 2 starts instead of the map.
                if (SaveData.stagesCleared == 12 && returnStory) {
                    state = 2;
                    returnStory = false;
                    return;
                }
    
                // This rank check matches the one in handleMapInput, so the tip panel is set up
                // the same way after a selection story.
                int rank = SaveData.captainLevel;
                if (rank < levelThresholds[SaveData.selectedStage - 1]) {
                    tipIndex = 1;
                    awaitingChoice = false;
                } else {
                    tipIndex = GfxUtil.randomInt(7, 16);
                    awaitingChoice= true;
                }
                // A return story goes back to the map, while a selection story continues into the
                // tip panel.
                if (returnStory) {
                    returnStory = false;
                    state = 0;
                } else {
                    enterState(3);
                }
            }
        }
        // Key state is cleared on every story tick, so presses made during the story do not carry
        // over to the map or the panel.
        KeyInput.clearKeyState();
    }

    // -----------------------------------------------------------------------
    // Cursor hit detection
    // -----------------------------------------------------------------------
    /**
     * 检测(ax, ay)处是否有关卡标记
     *
     * @param ax 界面上横坐标
     * @param ay 界面上纵坐标
     * @return 关卡号，无则返回 -1
     */
    private int pinAt(int ax, int ay) {
        // Only the shipyard (0), the cleared stages 1..stagesCleared and the next stage stagesCleared +
        // 1 can be hit. With stagesCleared 2, indexes 0 to 3 are tested; with all 12 cleared, all 13.
        for (int i = 0; i < SaveData.stagesCleared + 2 && i < pinPositions[0].length; i++) {
            // The hit box is exclusive on all sides, running from 15 px left to 25 px right of the
            // pin and from 30 px above to 15 px below it. For example, with offset (0, -100), pin
            // 1 sits at (135, 262) and a boat at (140, 250) hits it.
            if (ax > pinPositions[0][i] + mapOffset[0] - 15 && ax < pinPositions[0][i] + mapOffset[0] + 25 &&
                ay > pinPositions[1][i] + mapOffset[1] - 30 && ay < pinPositions[1][i] + mapOffset[1] + 15) {
                return i;
            }
        }
        return -1;
    }

    // -----------------------------------------------------------------------
    // Scene lifecycle
    // -----------------------------------------------------------------------
    public final void enter() {
        System.out.println("SaveData.globalGate" + SaveData.currentChapter);
        state = 0;

        try {
            // The map image is chosen by chapter, from /cover/30 followed by the chapter number
            // and .png. An IOException is only printed.
            sprites[0] = Image.createImage("/cover/30" + SaveData.currentChapter + ".png");
        } catch (IOException err) {
            err.printStackTrace();
        }
        for (int i = 0; i < sprites.length; i++) {
            if (i > 0) {
                // Sprites 1 to 3 are the files /a/301 to /a/303.
                sprites[i] = GfxUtil.loadImage("/a/30" + i + ".png");
            }
        }

        animationImage = GfxUtil.loadImage("/a/305.png");
        animator = new Particle("/a/305", animationImage);
        // panelHeight is reset to 104 on every enter, replacing the field's initial value.
        panelHeight = 104;
        // By default the boat starts at (54, 275) and the map is scrolled so its bottom lines up
        // with the screen bottom.
        playerPos[0] = 54;
        playerPos[1] = 275;
        mapOffset[0] = 0;
        mapOffset[1] = 320 - sprites[0].getHeight();

        if (GameData.mapPositionSaved) {
            playerPos[0] = GameData.mapBoatX;
            playerPos[1] = GameData.mapBoatY;
            mapOffset[0] = GameData.mapScrollX;
            mapOffset[1] = GameData.mapScrollY; 
        }

        if (animator != null) {
            animator.setFrame(0);
            animator.active = true;
        }

        // 若有返回地图时的剧情且标志已置位，则先播放剧情
        if (loadStory(1) && GameData.stageWon) {
            returnStory = true;
            GameData.stageWon = false;
            state = 1;
            return;
        }
        state = 0;
    }

    // -----------------------------------------------------------------------
    // Progress reset
    // -----------------------------------------------------------------------
    private static void resetProgress() {
        // Only SaveData fields are reset: stages, rank, money, boat choice, fleet lists and owned
        // items.
        SaveData.stagesCleared = 0;
        SaveData.captainLevel = 1;
        SaveData.money = 0;
        SaveData.chosenBoat = 0;
        SaveData.fleet.removeAllElements();
        for (int i = 0; i < SaveData.fleetLevels.length; i++) {
            SaveData.fleetLevels[i].removeAllElements();
        }
        SaveData.ownedBooms = null;
    }

    // -----------------------------------------------------------------------
    // Stage data helpers
    // -----------------------------------------------------------------------
    private int[] rollTiers() {
        // The tier count comes from randomInt(2, 3).
        int count = GfxUtil.randomInt(2, 3);
        int[] tiers = new int[count];
        for (int i = 0; i < tiers.length; i++) {
            // Each tier is drawn on its own, so repeats are possible, and -1 is stored when no
            // range covers the stage.
            tiers[i] = randomIndexInRange(selectedIndex);
        }
        return tiers;
    }

    private static int randomIndexInRange(int value) {
        Vector candidates = new Vector();
        // Row i is a candidate when the stage number lies between columns 1 and 2 of that row,
        // inclusive. For example, with ranges (1, 4) and (3, 6), stage 3 matches both rows and
        // stage 5 matches only row 1.
        for (int i = 0; i < GameData.enemyStageRanges[SaveData.currentChapter].length; i++) {
            if (value >= GameData.enemyStageRanges[SaveData.currentChapter][i][1] && value <= GameData.enemyStageRanges[SaveData.currentChapter][i][2]) {
                // The Vector holds objects, so each index is stored as a String and parsed back
                // after the random pick.
                candidates.addElement("" + i);
            }
        }
        if (candidates.size() <= 0) {
            return -1;
        }
        int result = Integer.parseInt((String) candidates.elementAt(
            GfxUtil.randomInt(0, candidates.size() - 1)
        ));
        candidates.removeAllElements();
        return result;
    }

    // -----------------------------------------------------------------------
    // Story box helpers
    // -----------------------------------------------------------------------
    private void drawStory(Graphics g) {
        if (storyBox == null) {
            return;
        }
        // With panelHeight 104, panelTop is 108, the same top as the filled panel, and the text
        // starts at x 5, y 133.
        int panelTop = (320 - panelHeight) / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x164A6E);
        g.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
        storyBox.drawPage(g, 5, panelTop + 25);
    }

    /**
     * 读取剧情文本
     *    查询stageStories[][][]，
     *    读取配置文件夹/s/story?.txt，
     *    将剧情文本文件读入storyLines数组，
     *    将剧情设置入storyBox<TextBox>
     *
     * @param branch 0 - 选择关卡时的剧情
     *               1 - 返回地图时的剧情
     * @return 是否存在指定分类的剧情
     */
    private boolean loadStory(int branch) {
        // The shipyard has no stories. Returning early also keeps the stage - 1 index below from
        // reaching -1.
        if (SaveData.selectedStage == 0) {
            return false;
        }
        // stageStories is indexed by stage - 1, so the check above keeps the shipyard (selectedStage 0)
        // from reaching index -1; a stored -1 means no story for this stage and branch.
        int storyId = GameData.stageStories[SaveData.currentChapter][SaveData.selectedStage - 1][branch];

        if (storyId == -1) {
            return false;
        }
        storyLines = GfxUtil.readLines("/s/story" + storyId + ".txt");

        System.out.println(storyId);
        for (int i = 0; i < storyLines.length; i++) {
            System.out.println(storyLines[i]);
        }
        // The box is 230 px wide and panelHeight - 37 px tall, which gives 67 px at the height of
        // 104 set in enter.
        storyBox = new TextBox(230, panelHeight - 37, GameData.defaultFont, 0xFFFFFF);
        storyBox.setText(storyLines);
        storyBox.finishPage();
        return true;
    }
}
