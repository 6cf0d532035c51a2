/*
 * Plays the title sequence as a four-state machine that update advances and paint mirrors. State 0
 * scrolls layered water and three boats until the front boat has left, state 1 plays the title
 * animation and then fades in a flash, state 2 shows a scrolling banner with a blinking prompt
 * that any key ends by loading the main menu, and state 3 is a skip dialog opened from state 0 or
 * 1. returnState records which of those two the dialog goes back to. Every image is loaded in the
 * constructor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene extends Scene {
   private Sprite titleAnim;
   private Sprite lineAnim;
   private Image waterImage;
   private Image skyImage;
   private Image boat1Image;
   private Image boat3Image;
   private Image boat2Image;
   private Image[] lineFrames;
   private Image[] coverFrames;
   private Image[] waveFrames = new Image[3];
   /**
    * The state, 0 or 1, that answering no in the skip dialog returns to.
    */
   private int returnState;
   private int state;
   private int frameCount;
   /**
    * Rises by 17 on every other frame once flashing starts; reaching 255 moves to state 2.
    */
   private int flashAlpha = 0;
   private int[] sparkleX;
   private int[] sparkleY;
   private int[] sparkleSpeed;
   private int[] scrollOffsets;
   private int boat1X;
   private int boat2X;
   private int boat3X;
   /**
    * Pixels per frame for the four water strips from top to bottom; boatSpeeds below gives boat3,
    * boat2 and boat1 in that order.
    */
   private static final int[] scrollSpeeds = new int[]{1, 2, 3, 4};
   private static final int[] boatSpeeds = new int[]{1, 3, 6};
   private int[] textOffsets = new int[]{0, 0, 0};
   private boolean flashing;
   private AlphaBar flashEffect;
   private String[] labels;
   /**
    * Height of the skip dialog box, which is centred vertically on y 160.
    */
   private int dialogHeight = 50;

   public IntroScene() {
      super();
      this.labels = new String[]{Localizer.translate("Ask Sound"), Localizer.translate("Yes"), Localizer.translate("No"), Localizer.translate("Preed Any Key")};

      // An IOException leaves every image after the failing one null; only the wave frames are
      // checked for null before drawing.
      try {
         int i;
         for(i = 0; i < this.waveFrames.length; ++i) {
            this.waveFrames[i] = GfxUtil.loadImage("/j/00" + i + ".png");
         }

         this.waterImage = Image.createImage("/cover/img_water.png");
         this.skyImage = Image.createImage("/cover/img_sky.png");
         this.boat1Image = Image.createImage("/cover/img_boat_1.png");
         this.boat2Image = Image.createImage("/cover/img_boat_2.png");
         this.boat3Image = Image.createImage("/cover/img_boat_3.png");
         this.coverFrames = new Image[4];

         for(i = 0; i < this.coverFrames.length; ++i) {
            this.coverFrames[i] = Image.createImage("/cover/" + i + ".png");
         }

         this.titleAnim = new Sprite("/cover/CG_1.anu", this.coverFrames);
         this.lineFrames = new Image[1];
         this.lineFrames[0] = Image.createImage("/cover/line.png");
         this.lineAnim = new Sprite("/cover/line.anu", this.lineFrames);
         this.lineAnim.setBasePosition(120, 100);
         this.lineAnim.setFrame(0);
         this.lineAnim.animation.loopMode = 0;
         this.scrollOffsets = new int[4];
         this.sparkleX = new int[40];
         this.sparkleY = new int[40];
         this.sparkleSpeed = new int[40];
         this.flashEffect = new AlphaBar();
         this.boat3X = 161;
         this.boat2X = 360;
         this.boat1X = 720;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         GfxUtil.fillBackground(graphics, 0);
         this.drawBackground(graphics);
         this.drawLineAnim(graphics);
         break;
      case 1:
         GfxUtil.fillBackground(graphics, 0);
         this.drawTitle(graphics);
         break;
      case 2:
         GfxUtil.fillBackground(graphics, 0);
         this.drawMenu(graphics);
         break;
      case 3:
         this.drawSkipPrompt(graphics);
      default:
         break;
      }

   }

   public final void update() {
      ++this.frameCount;
      switch(this.state) {
      case 0:
         this.updateScroll();
         this.lineAnim.advance();
         break;
      case 1:
         this.updateTitle();
         break;
      case 2:
         this.updateMenu();
         break;
      case 3:
         this.updateSkipPrompt();
      default:
         break;
      }

   }

   private void drawBackground(Graphics graphics) {
      graphics.drawImage(this.skyImage, 0, 100, 20);

      // water is drawn in four horizontal strips, each scrolling at its own speed
      for(int i = 0; i < 4; ++i) {
         // Strip i is clipped to a quarter of the water image's height starting at y 124 + i *
         // h/4, so each strip shows its own band of the same image.
         graphics.setClip(0, 124 + i * (this.waterImage.getHeight() >> 2), 240, this.waterImage.getHeight() >> 2);
         graphics.drawImage(this.waterImage, this.scrollOffsets[i], 124, 20);
         // A second copy 240 px to the left fills the span left of the first copy as the offset
         // grows.
         graphics.drawImage(this.waterImage, this.scrollOffsets[i] - 240, 124, 20);
      }

      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(this.boat3Image, this.boat3X, 123, 20);
      graphics.drawImage(this.boat2Image, this.boat2X, 102, 20);
      graphics.drawImage(this.boat1Image, this.boat1X, 100, 20);
   }

   private void drawTitle(Graphics graphics) {
      this.titleAnim.draw(graphics);
      if(this.flashing) {
         this.flashEffect.draw(graphics);
      }

   }

   private void drawLineAnim(Graphics graphics) {
      this.lineAnim.draw(graphics);
   }

   private void updateScroll() {
      for(int i = 0; i < 4; ++i) {
         this.scrollOffsets[i] += scrollSpeeds[i];
         // Offsets run from 0 to 240; for example the speed-4 strip goes 236, 240, then 244 resets
         // to 0.
         if(this.scrollOffsets[i] > 240) {
            this.scrollOffsets[i] = 0;
         }
      }

      this.boat3X -= boatSpeeds[0];
      this.boat2X -= boatSpeeds[1];
      this.boat1X -= boatSpeeds[2];
      this.updateSparkles();
      // boat1 starts at 720 and moves 6 px per frame, so this fires on the 187th update (720 -
      // 6*187 = -402), about 9.4 s at a 50 ms frame delay.
      if(this.boat1X < -400) {
         this.state = 1;
         this.titleAnim.setBasePosition(0, 0);
         this.titleAnim.setFrame(0);
         this.titleAnim.animation.loopMode = -1;
      }

      // Either key mask opens the skip dialog, and returnState records that it was opened from the
      // boat scene.
      if(KeyInput.consumeKeyPress(32768) || KeyInput.consumeKeyPress(65536)) {
         this.returnState = 0;
         this.state = 3;
      }

   }

   private void updateTitle() {
      if(KeyInput.consumeKeyPress(32768) || KeyInput.consumeKeyPress(65536)) {
         this.returnState = 1;
         this.state = 3;
      }

      this.titleAnim.advance();
      // dirty is read right after advance; once it has been seen, flashing stays true for the rest
      // of state 1.
      if(this.titleAnim.dirty) {
         this.flashing = true;
      }

      if(this.flashing) {
         // Steps of 17 reach 255 after 15 steps, and stepping only on even frames makes the fade
         // take about 30 frames.
         if(this.frameCount % 2 == 0) {
            this.flashAlpha += 17;
            this.flashEffect.setAlpha(this.flashAlpha);
            if(this.flashAlpha >= 255) {
               this.state = 2;
            }
         }

      }
   }

   public final void enter() {
   }

   private void drawSkipPrompt(Graphics graphics) {
      graphics.setColor(1460846);
      // The box is dialogHeight tall and centred on y 160, with the question anchored at its top
      // edge and the two answers along its bottom edge.
      graphics.fillRect(0, 160 - this.dialogHeight / 2, 240, this.dialogHeight);
      graphics.setColor(0);
      graphics.drawString("是否跳过动画？", 120, 160 - this.dialogHeight / 2, 17);
      GfxUtil.drawStringPair(graphics, "是", "否", 0, 240, 160 + this.dialogHeight / 2, 16777215);
   }

   private void updateSkipPrompt() {
      // The first key mask skips straight to the press-any-key screen; the second closes the
      // dialog and resumes the state it interrupted.
      if(KeyInput.consumeKeyPress(32768)) {
         this.state = 2;
      } else {
         if(KeyInput.consumeKeyPress(65536)) {
            this.state = this.returnState;
            this.returnState = 0;
         }

      }
   }

   private void updateMenu() {
      if(this.waveFrames[1] != null) {
         this.textOffsets[0] -= 2;
         // Wraps once the banner has moved one full image width; drawMenu hides the jump by
         // drawing a second copy directly after the first.
         if(this.textOffsets[0] <= -this.waveFrames[1].getWidth()) {
            this.textOffsets[0] = 0;
         }
      }

      // Any held key leaves the intro, and clearing the key state on every frame stops a press
      // from carrying over into the next scene.
      if(KeyInput.keysHeld != 0) {
         GameCanvas.setScene(new LoadingScene(new MainMenuScreen2()));
      }

      KeyInput.clearKeyState();
   }

   private void updateSparkles() {
      // Every fifth frame all 40 sparkles get new random values; slot i's x is drawn between
      // i*240/6 and (i+1)*240/6, so slot 2 falls between 80 and 120.
      if(this.frameCount % 5 == 0) {
         for(int i = 0; i < 40; ++i) {
            this.sparkleX[i] = GfxUtil.randomInt(i * 240 / 6, (i + 1) * 240 / 6);
            this.sparkleY[i] = GfxUtil.randomInt(100, 220);
            this.sparkleSpeed[i] = GfxUtil.randomInt(100, 220);
         }

      }
   }

   private void drawMenu(Graphics graphics) {
      if(this.waveFrames[0] != null) {
         graphics.drawImage(this.waveFrames[0], 120, 160, 3);
      }

      if(this.waveFrames[1] != null) {
         graphics.drawImage(this.waveFrames[1], this.textOffsets[0], 0, 20);
      }

      if(this.waveFrames[1] != null) {
         graphics.drawImage(this.waveFrames[1], this.textOffsets[0] + this.waveFrames[1].getWidth(), 0, 20);
      }

      if(this.waveFrames[2] != null) {
         graphics.drawImage(this.waveFrames[2], 120, 320 - this.waveFrames[2].getHeight() - 40, 17);
      }

      // The prompt blinks: it is shown on frames 0..4 of every 10 and hidden on frames 5..9.
      if(this.frameCount % 10 < 5) {
         GfxUtil.drawColoredString(graphics, this.labels[3], 120, 280, 17, 16777215);
      }

   }
}
