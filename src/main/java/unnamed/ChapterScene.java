/*
 * Runs the chapter world-map scene: it picks the current chapter from SaveData.chaptersCleared,
 * loads that chapter's story text and then steps through a small state machine that update()
 * advances and paint() draws. The states run from a title card to a paged story panel, then to a
 * cursor on the map, and from there to a confirm panel or a message panel. enter() must run before
 * paint() or update(), because it loads the map, the icon images and the pointer particle that
 * both use. Leaving the scene clears key state, nulls the pointer and hands a new screen wrapped
 * in LoadingScene to GameCanvas.setScene.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterScene extends Scene {

    /**
     * Scene state read by paint() and update(): 0 shows the chapter title, 1 the story pages, 2
     * the movable map cursor, 3 the start-chapter confirm panel and 4 the message panel; it starts
     * at 0 unless the constructor skips ahead.
     */
    private int state;
    private Particle pointer = null;

    private String[] storyLines = null;
    private TextBox storyBox;

    /**
     * 世界地图图片
     */
    private Image mapImage;

    /**
     * 世界地图指针图片
     */
    private Image pointerImage;
    
    /**
     * 载入世界地图绘制所需的各种图标
     */
    private Image[] iconImages = new Image[3];
    /**
     * Height of the centred panels; with 111 a panel spans y 105 to 215 (160 ± 55), and the two
     * button tap areas sit 20 px above its bottom edge, at y 195.
     */
    private int panelHeight = 111;
    private int introTimer;
    /**
     * Chapter shown on the map, 0 to 2; it decides how many stage icons are drawn and hit-tested
     * (1, 3 or 4) and which story file is loaded.
     */
    private int chapterIndex;
    private int cursorX; // 指针坐标
    private int cursorY; // 指针坐标

    // 关卡坐标
    private int[][] iconPositions = {
        {88, 54, 173, 211},
        {70, 172, 125, 35}
    };
    
    /** 所选的章节*/
    public int selectedChapter;
    
    /**
     * Chapter 0 is chosen until chaptersCleared[0] is set, and chapter 2 when both [1] and [2] are
     * set; every other mix gives chapter 1. loadStory() must follow this choice because it indexes
     * chapterStories with it.
     */
    public ChapterScene() {
        if (!SaveData.chaptersCleared[0]) {
            chapterIndex = 0;
        } else if (SaveData.chaptersCleared[1] && SaveData.chaptersCleared[2]) {
            chapterIndex = 2;
        } else {
            chapterIndex = 1;
        }

        loadStory();

        // When exactly one of chapters 1 and 2 is cleared, the title and story states are skipped
        // and the map cursor opens at once; the two branches together cover both orders.
        if (SaveData.chaptersCleared[1] && !SaveData.chaptersCleared[2]) {
            state = 2;
        } else if (!SaveData.chaptersCleared[1] && SaveData.chaptersCleared[2]) {
            state = 2;
        }
    }
    
    /**
     * Draws the map and then the stage icons, the cursor and the pointer particle, with the
     * state's overlay last so that it covers them. The cursor bobs: on frames where frameCounter %
     * 5 is 0, 1 or 2 it is drawn 1 px higher, and on 3 or 4 at cursorY.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // 绘制图片的世界地图
        g.drawImage(mapImage, 0, 0, 20);
        // 绘制该章节所需要的图标
        drawStageIcons(g);
        // 绘制指针
        g.drawImage(iconImages[0], cursorX, cursorY - (GfxUtil.frameCounter % 5 > 2 ? 0 : 1), 20);
        if (pointer != null) {
            pointer.draw(g);
        }
        // States 0, 1, 3 and 4 add an overlay, while state 2 leaves the bare map so the cursor
        // stays visible.
        switch (state) {
            case 0:
                drawChapterTitle(g);
                return;

            case 1:
                drawStoryText(g);
                return;

            case 2:
                return;

            case 3:
                drawFinishPanel(g);
                return;

            case 4:
                drawMessagePanel(g);
                break;
        }
    }
    
    public void update() {
        // The particle animates in every state, before the state logic runs.
        if (pointer != null) {
            pointer.advance();
        }
        switch (state) {
            case 0:
                updateIntro();
                return;

            case 1:
                updateStory();
                return;

            case 2:
                updateChoice();
                return;

            case 3:
                updateConfirm();
                return;

            case 4:
                updateSelect();
                break;
        }
    }
    
    /**
     * A failure to load the map image is only printed, so mapImage stays null. The icons come from
     * /a/301.png to /a/303.png: index 0 is the cursor, 1 a stage not yet cleared and 2 a cleared
     * stage.
     */
    public void enter() {
        try {
            // 载入世界地图图片
            mapImage = Image.createImage("/cover/304.png");
        } catch (IOException e) {
            System.out.println("creatImage imgWorldMap Error");
            e.printStackTrace();
        }
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = GfxUtil.loadImage("/a/30" + (i + 1) + ".png");
        }
        // 载入指针图片
        pointerImage = GfxUtil.loadImage("/a/305.png");
        // 初始化指针
        pointer = new Particle("/a/305", pointerImage);
        if (pointer != null) {
            pointer.setFrame(0);
            pointer.loopMode = 0;
        }
    }
    
    private void drawChapterTitle(Graphics g) {
        GfxUtil.fillBackground(g, 0);
        g.setColor(0xffffff);
        switch (chapterIndex) {
            case 0:
                g.drawString("第一章", 120, 160, 17);
                return;

            case 1:
                g.drawString("第二章", 120, 160, 17);
                return;

            case 2:
                g.drawString("第三章", 120, 160, 17);
                break;
        }
    }

    /**
     * 绘制消息版本
     */
    private void drawMessagePanel(Graphics g2d) {
        g2d.setClip(0, 0, 240, 320);
        // 填充矩形背景
        g2d.setColor(0x164A6E);
        g2d.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
        GfxUtil.drawColoredString(g2d, GameData.uiTexts[11], 0, 160 - panelHeight / 2 + 20, Graphics.TOP | Graphics.LEFT, 0xaaaaaa);
        // 绘制按钮
        GfxUtil.drawStringPair(g2d, GameData.uiTexts[6], GameData.uiTexts[12], 0, 240, 160 + panelHeight / 2, 0xaaaaaa);
    }
    
    /**
     * 绘制本章的关卡图标
     */
    private void drawStageIcons(Graphics g2d) {
        // Draws one icon per stage up to the chapter's limit: chapter 0 stops after index 0,
        // chapter 1 after index 2 and chapter 2 draws all four. Each icon's image depends on
        // whether that stage's chaptersCleared entry is set.
        for (int i = 0; i < 4; i++) {
            switch (chapterIndex) {
                case 0:
                    if (i != 0) {
                        return;
                    }
                    if (SaveData.chaptersCleared[i]) {
                        // 关卡已解锁，绘制图标
                        g2d.drawImage(iconImages[2], iconPositions[0][i], iconPositions[1][i], 20);
                    } else {
                        // 绘制未解锁图标
                        g2d.drawImage(iconImages[1], iconPositions[0][i], iconPositions[1][i], 20);
                    }
                    break;
                case 1:
                    if (i > 2) {
                        return;
                    }
                    if (SaveData.chaptersCleared[i]) {
                        // 关卡已解锁，绘制图标
                        g2d.drawImage(iconImages[2], iconPositions[0][i], iconPositions[1][i], 20);
                    } else {
                        // 绘制未解锁图标
                        g2d.drawImage(iconImages[1], iconPositions[0][i], iconPositions[1][i], 20);
                    }
                    break;
                case 2:
                    if (SaveData.chaptersCleared[i]) {
                        // 关卡已解锁，绘制图标
                        g2d.drawImage(iconImages[2], iconPositions[0][i], iconPositions[1][i], 20);
                    } else {
                        // 绘制未解锁图标
                        g2d.drawImage(iconImages[1], iconPositions[0][i], iconPositions[1][i], 20);
                    }
            }
        }
    }
    
    private void drawStoryText(Graphics g) {
        if (storyBox == null) {
            return;
        }
        // With panelHeight 111, top is (320 − 111) / 2 = 104, so the text starts at y 129, inside
        // the panel filled from y 105.
        int top = (320 - panelHeight) / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x164A6E);
        g.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
        storyBox.drawPage(g, 5, top + 25);
    }
    
    private void drawFinishPanel(Graphics g) {
        g.setClip(0, 0, 240, 320);
        
        g.setColor(0x164A6E);
        g.fillRect(0, 160 - panelHeight / 2, 240, panelHeight);
        GfxUtil.drawColoredString(g, GameData.uiTexts[13], 0, 160 - panelHeight / 2 + 20, Graphics.TOP | Graphics.LEFT, 0xaaaaaa);
        GfxUtil.drawStringPair(g, GameData.uiTexts[6], GameData.uiTexts[12], 0, 240, 160 + panelHeight / 2, 0xaaaaaa);
    }
    
    private void updateIntro() {
        // The post-increment lets the check pass when the counter already holds 41, so the title
        // stays up for 41 updates and the 42nd switches to the story.
        if (introTimer++ > 40) {
            KeyInput.clearKeyState();
            state = 1;
        }
    }
    
    private void updateSelect() {
        // Either the key mask or a tap in the panel's bottom-left 40×20 corner returns to the main
        // menu, and the mask 65536 or a tap in the bottom-right corner closes the panel back to
        // the map.
        if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, (160 + panelHeight / 2) - 20, 40, 20)) {
            pointer = null;
            KeyInput.clearKeyState();
            GameCanvas.setScene(new LoadingScene(new MainMenuScreen2()));
        }
        if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(200, (160 + panelHeight / 2) - 20, 40, 20)) {
            state = 2;
            KeyInput.clearKeyState();
        }
    }

    /**
     * 更新章节的地图
     */
    private void updateChoice() {
        // 移动指针
        if (KeyInput.wasKeyPressed(1028) && cursorY - 6 > 0) {
            cursorY -= 6;
        }
        if (KeyInput.wasKeyPressed(2304) && cursorY + 6 < 320) {
            cursorY += 6;
        }
        if (KeyInput.wasKeyPressed(4112) && cursorX - 6 > 0) {
            cursorX -= 6;
        }
        if (KeyInput.wasKeyPressed(8256) && cursorX + 6 < 240) {
            cursorX += 6;
        }
        // 粒子效果跟着也移动
        if (pointer != null) {
            // The particle tracks the cursor, centred on the cursor icon's width and lifted by its
            // full height. Each direction key moves the cursor 6 px, and only while the new
            // position stays strictly inside 0..240 × 0..320.
            pointer.setPosition(cursorX + iconImages[0].getWidth() / 2, cursorY - iconImages[0].getHeight());
        }

        // Confirming away from an uncleared stage icon changes nothing, so the cursor stays
        // active.
        if (KeyInput.consumeKeyPress(49184)) {
            // 该位置是否有关卡
            selectedChapter = findIconAt(cursorX, cursorY);
            if (selectedChapter == -1) {
                return;
            }
            // 存在关卡则进行下一步
            state = 3;
            KeyInput.clearKeyState();
        }
        // Opens the message panel; key state is not cleared here.
        if (KeyInput.consumeKeyPress(65536)) {
            // 切换进入信息显示界面
            state = 4;
        }
    }

    /**
     * 更新文本显示的情形
     */
    private void updateStory() {
        // A key press or a tap anywhere advances to the next page and finishes laying it out; on
        // the last page it moves to the map instead.
        if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 0, 240, 320)) {
            if (!storyBox.isLastPage()) {
                storyBox.nextPage();
                storyBox.finishPage();
            } else {
                state = 2;
            }
        }
        // Input is cleared on every update, so a press never carries over into the next frame.
        KeyInput.clearKeyState();
    }

    /**
     * 更新确认的情形
     */
    private void updateConfirm() {
        // Confirming records the chosen stage as SaveData.currentChapter, resets stagesCleared to
        // 0 and moves to the shipyard screen; the right-hand button or tap returns to the map.
        if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 160 + panelHeight / 2 - 20, 40, 20)) {
            // 进入游戏
            pointer = null;
            KeyInput.clearKeyState();
            // 进入船坞
            SaveData.currentChapter = selectedChapter;
            SaveData.stagesCleared = 0;
            GameCanvas.setScene(new LoadingScene(new ShipyardScreen()));
        }
        if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(200, 160 + panelHeight / 2 - 20, 40, 20)) {
            state = 2;
            KeyInput.clearKeyState();
        }
    }

    /**
     * 装载关卡的文本信息
     * @return 成功与否
     */
    private boolean loadStory() {
        // A story id of -1 means the chapter has no story, in which case storyLines and storyBox
        // stay unset and drawStoryText() draws nothing. Otherwise the text is read from
        // /s/story<id>.txt.
        int storyId = GameData.chapterStories[chapterIndex];
        if (storyId == -1) {
            return false;
        }
        storyLines = GfxUtil.readLines("/s/story" + (storyId) + ".txt");
        // The box is 230 px wide (10 px less than the screen, matching the x offset 5 used when
        // drawing) and 74 px tall (panelHeight − 37).
        storyBox = new TextBox(240 - 10, panelHeight - 37, GameData.defaultFont, 0xffffff);
        storyBox.setText(storyLines);
        storyBox.finishPage();
        return true;
    }
    
    /**
     * 计算指针选中的关卡是否存在
     */
    private int findIconAt(int x, int y) {
        // Only the stages this chapter shows are tested, matching the icon counts that
        // drawStageIcons draws.
        int count = 0;
        switch (chapterIndex) {
            case 0:
                count = 1;
                break;

            case 1:
                count = 3;
                break;

            case 2:
                count = 4;
                break;
        }

        for (int i = 0; i < count; ++i) {
            // 坐标处于该图标，确认通关
            if (x > iconPositions[0][i] - 15 && x < iconPositions[0][i] + 25 && y > iconPositions[1][i] - 30 && y < iconPositions[1][i] + 15) {
                // The hit box runs from 15 px left to 25 px right and from 30 px above to 15 px
                // below the icon's corner, with the bounds exclusive. For stage 0 at (88, 70),
                // that takes 73 < x < 113 and 40 < y < 85. A hit on a cleared stage returns -1 at
                // once, so it cannot be picked again.
                if (!SaveData.chaptersCleared[i]) {
                    return i;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }
    
}
