/*
 * Shows the credits text page by page, fading each page in and out, and then a final image with an
 * exit prompt. enter() loads the text, the image and a 240×320 off-screen buffer; paint() redraws
 * the whole buffer and copies it to the screen in one call. update() moves through the phases: 0
 * fades in, 1 waits for input, 2 fades out and turns the page, and 4 waits on the final screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 制作人员名单和游戏操作提示
 */
public final class CreditsScene extends Scene {

    private TextPager scroller = null;
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    private Image background = null;
    /**
     * Text colours from black to white, indexed by fadeIndex. The repeated white at the end holds
     * full brightness for one extra step before phase 1.
     */
    private final int[] fadeColors = new int[]{0, 0x212121, 0x484848, 0x757575, 0xaaaaaa, 0xdddddd, 0xffffff, 0xffffff};
    private int fadeIndex = 0;
    private int phase = 0;

    public final void enter() {
        String[] lines = GfxUtil.readLines("/s/story8.txt");
        scroller = new TextPager(200, 240, GameData.defaultFont);
        scroller.setText(lines);
        scroller.finishPage();
        background = GfxUtil.loadImage("/c/101.png");
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
        phase = 0;
    }

    public final void paint(Graphics graphics) {
        bufferGraphics.setFont(GameData.defaultFont);
        GfxUtil.fillBackground(bufferGraphics, 0x000000);
        switch (phase) {
            default:
                break;

            case 0:
            case 1:
            case 2:
                // Phases 0 to 2 draw the current page in the current fade colour, at offset (20,
                // 40).
                bufferGraphics.setColor(fadeColors[fadeIndex]);
                scroller.drawPage(bufferGraphics, 20, 40);
                break;

            case 4:
                bufferGraphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                GfxUtil.drawColoredString(bufferGraphics, GameData.uiTexts[10], 240, 320, Graphics.RIGHT | Graphics.BOTTOM, 0x000000);
                break;
        }
        graphics.drawImage(buffer, 0, 0, 0);
    }

    public final void update() {
        switch (phase) {
            case 0:
                // From index 0, seven updates reach white (index 7), and the eighth switches to
                // waiting for input.
                if (fadeIndex < fadeColors.length - 1) {
                    fadeIndex++;
                } else {
                    phase = 1;
                    KeyInput.clearKeyState();
                }
                break;

            case 1:
                if (KeyInput.consumeKeyPress(49184) || KeyInput.consumeTapInRect(0, 0, 240, 320)) {
                    phase = 2;
                    KeyInput.clearKeyState();
                }
                break;

            case 2:
                // Fading out stops at index 1, not 0, so later pages fade in from index 1.
                if (fadeIndex > 1) {
                    fadeIndex--;
                } else if (!scroller.isLastPage()) {
                    scroller.nextPage();
                    scroller.finishPage();
                    phase = 0;
                } else {
                    // After the last page the index resets and the closing image is shown;
                    // clearing keys stops the press that ended the text from also leaving this
                    // screen.
                    fadeIndex = 0;
                    phase = 4;
                    KeyInput.clearKeyState();
                }
                break;

            case 3:
                if (fadeIndex < 20) {
                    fadeIndex++;
                } else {
                    phase = 4;
                    fadeIndex = 20;
                }
                break;

            case 4:
                if (KeyInput.consumeKeyPress(65536) || KeyInput.consumeTapInRect(190, 300, 50, 20)) {
                    GameCanvas.exitGame();
                } else if (KeyInput.keysHeld != 0) {
                    KeyInput.keysHeld = 0;
                    GameCanvas.setScene(new LoadingScene(new MainMenuScreen2()));
                }
                break;
        }
    }
}
