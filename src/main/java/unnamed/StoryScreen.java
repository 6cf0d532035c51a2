/*
 * Shows story text wrapped to 180 pixels, drawn 20 pixels per line from y 320 and moved up on each
 * update. When the last line's bottom passes above y 0, or key mask 65536 is consumed, it sets
 * GameData.newGame and switches to a LoadingScene wrapping a MainMenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls wrapped story text upward and starts the tutorial battle when the text has left the top or
 * the skip key is pressed.
 */
public final class StoryScreen extends Scene {
   public static String storyText = Localizer.translate("Stroy");

   private String[] lines = null;
   private int scrollSpeed = 4;
   private int scrollY = 320;
   private Image buffer = null;
   private Graphics bufferGraphics = null;

   public StoryScreen() {
      // Wrapping happens once here, with the same font paint sets, rather than on every frame.
      lines = GfxUtil.wrapText(storyText, GameData.defaultFont, 180, " ，。");
   }

   public final void paint(Graphics g) {
      g.setFont(GameData.defaultFont);
      GfxUtil.fillBackground(g, 0);
      g.setColor(16777215);
      // A clip 260 pixels tall from y 30 hides text in the top and bottom 30-pixel bands; it is
      // reset afterwards so the prompts at y 320 still draw.
      g.setClip(0, 30, 240, 260);
      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], 20, this.scrollY + (i * 20), 20);
      }
      g.setClip(0, 0, 240, 320);
      // Shows the prompt for 3 of every 5 frameCounter steps, making it blink.
      if (GfxUtil.frameCounter % 5 > 1) {
         GfxUtil.drawColoredString(g, Localizer.translate("Fire"), 120, 320, 33, 16777215);
      }
      GfxUtil.drawStringPair(g, "", Localizer.translate("Skip"), 0, 240, 320, 16777215);
   }

   public final void update() {
      scrollY -= scrollSpeed;
      // Example: 10 lines span 200 pixels, so at speed 4 from 320 this fires on update 131, when
      // scrollY reaches -204.
      if (this.scrollY + (lines.length * 20) < 0) {
         GameData.newGame = true;
         if (GameData.newGame) {
            GameCanvas.setScene(new LoadingScene(new MainMenuScreen()));
         }
      }
      // Speed is recomputed on every update and applies from the next one, since the subtraction
      // above runs first.
      if (KeyInput.wasKeyPressed(49184)) {
         scrollSpeed = 6;
      } else {
         scrollSpeed = 4;
      }
      if (KeyInput.consumeKeyPress(65536)) {
         GameData.newGame = true;
         if (GameData.newGame) {
            GameCanvas.setScene(new LoadingScene(new MainMenuScreen()));
         }
      }
   }

   public final void enter() {
      buffer = Image.createImage(240, 320);
      bufferGraphics = buffer.getGraphics();
   }
}
