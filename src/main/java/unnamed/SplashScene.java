/*
 * Shows the startup logos in two stages that update advances. Stage 0 draws a splash image and one
 * logo frame for 21 updates while discarding key input. Stage 1 animates three logo pieces from
 * three counters that rise together: each piece dips, flickers through frames 7, 5 and 6 raised
 * above its rest position, then drops into its final frame with a two-step bounce. After 41
 * stage-1 updates the images are released and an IntroScene is loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene extends Scene {
   private Image[] logoFrames;
   private Image splash;
   private int stage;
   private int leftTimer;
   private int midTimer;
   private int rightTimer;
   public int timer;

   /**
    * All ten logo frames and the splash image load up front; passing stage 1 starts directly at
    * the piece animation and skips the splash.
    */
   public SplashScene(int stage) {
      super();
      this.logoFrames = new Image[10];
      this.leftTimer = 0;
      this.midTimer = 0;
      this.rightTimer = 0;
      this.timer = 0;
      this.stage = stage;

      for(int i = 0; i < this.logoFrames.length; ++i) {
         if(i == 8) {
            this.logoFrames[i] = GfxUtil.loadImage("/logo/" + i + ".png");
         } else {
            this.logoFrames[i] = GfxUtil.loadImage("/logo/" + i + ".png");
         }
      }

      this.splash = GfxUtil.loadImage("/logo/jietu.png");
   }

   public final void paint(Graphics graphics) {
      switch(this.stage) {
      case 0:
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(this.splash, 120 - this.splash.getWidth() / 2, 50, 20);
         graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[4].getWidth() / 2, 160 - this.logoFrames[4].getHeight() / 2, 20);
         break;
      case 1:
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, 240, 320);
         // Everything in stage 1 is placed relative to logo frame 0 centred on (120, 160); the
         // pieces sit 10, 62 and about 114 px from its left edge.
         graphics.drawImage(this.logoFrames[0], 120 - this.logoFrames[0].getWidth() / 2, 160 - this.logoFrames[0].getHeight() / 2, 20);
         // Left piece by leftTimer: 0..9 shows frame 4 at rest, 10..11 shows it 10 px lower,
         // 12..15 draws nothing, and 16..34 cycles frames 7, 5 and 6 at 14 px above rest. At 35
         // and 36 frame 9 appears at +20 and then +10, and it rests from 37 on.
         if(this.leftTimer < 10) {
            graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
         } else if(this.leftTimer != 10 && this.leftTimer != 11) {
            if(this.leftTimer > 15 && this.leftTimer < 35) {
               if(this.leftTimer % 3 == 0) {
                  graphics.drawImage(this.logoFrames[7], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               } else if(this.leftTimer % 3 == 1) {
                  graphics.drawImage(this.logoFrames[5], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               } else if(this.leftTimer % 3 == 2) {
                  graphics.drawImage(this.logoFrames[6], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               }
            } else if(this.leftTimer == 35) {
               graphics.drawImage(this.logoFrames[9], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 20, 20);
            } else if(this.leftTimer == 36) {
               graphics.drawImage(this.logoFrames[9], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
            } else if(this.leftTimer > 36) {
               graphics.drawImage(this.logoFrames[9], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
            }
         } else {
            graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[0].getWidth() / 2 + 10, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
         }

         // The middle piece follows the same pattern with an earlier window: it flickers on
         // 12..29, lands at 30 and 31, and ends on frame 4.
         if(this.midTimer < 10) {
            graphics.drawImage(this.logoFrames[1], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
         } else if(this.midTimer != 10 && this.midTimer != 11) {
            if(this.midTimer > 10 && this.midTimer < 30) {
               if(this.midTimer % 3 == 0) {
                  graphics.drawImage(this.logoFrames[7], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               } else if(this.midTimer % 3 == 1) {
                  graphics.drawImage(this.logoFrames[5], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               } else if(this.midTimer % 3 == 2) {
                  graphics.drawImage(this.logoFrames[6], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
               }
            } else if(this.midTimer == 30) {
               graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 20, 20);
            } else if(this.midTimer == 31) {
               graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
            } else if(this.midTimer > 31) {
               graphics.drawImage(this.logoFrames[4], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
            }
         } else {
            graphics.drawImage(this.logoFrames[1], 120 - this.logoFrames[0].getWidth() / 2 + 62, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
         }

         // The right piece starts from frame 2, flickers on 14..32, lands at 33 and 34, and ends
         // on frame 3, resting 2 px further right than where it flickers.
         if(this.rightTimer < 10) {
            graphics.drawImage(this.logoFrames[2], 120 - this.logoFrames[0].getWidth() / 2 + 114 + 2, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
         } else if(this.rightTimer != 10 && this.rightTimer != 11) {
            if(this.rightTimer > 13 && this.rightTimer < 33) {
               if(this.midTimer % 3 == 0) {
                  graphics.drawImage(this.logoFrames[7], 120 - this.logoFrames[0].getWidth() / 2 + 114, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
                  break;
               }

               if(this.midTimer % 3 == 1) {
                  graphics.drawImage(this.logoFrames[5], 120 - this.logoFrames[0].getWidth() / 2 + 114, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
                  break;
               }

               if(this.midTimer % 3 == 2) {
                  graphics.drawImage(this.logoFrames[6], 120 - this.logoFrames[0].getWidth() / 2 + 114, 160 - this.logoFrames[0].getHeight() / 2 + 70, 20);
                  break;
               }
            } else if(this.rightTimer == 33) {
               graphics.drawImage(this.logoFrames[3], 120 - this.logoFrames[0].getWidth() / 2 + 114 + 2, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 20, 20);
            } else if(this.rightTimer == 34) {
               graphics.drawImage(this.logoFrames[3], 120 - this.logoFrames[0].getWidth() / 2 + 114 + 2, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
            } else if(this.rightTimer > 34) {
               graphics.drawImage(this.logoFrames[3], 120 - this.logoFrames[0].getWidth() / 2 + 114 + 2, 160 - this.logoFrames[0].getHeight() / 2 + 84, 20);
            }
         } else {
            graphics.drawImage(this.logoFrames[2], 120 - this.logoFrames[0].getWidth() / 2 + 114 + 2, 160 - this.logoFrames[0].getHeight() / 2 + 84 + 10, 20);
         }
      default:
      }
   }

   public final void update() {
      switch(this.stage) {
      case 0:
         ++this.timer;
         // timer passes 20 on the 21st update, about 1 s at a 50 ms frame delay.
         if(this.timer > 20) {
            this.timer = 0;
            this.stage = 1;
         }

         // Keys pressed during the splash are discarded on every frame of stage 0.
         KeyInput.clearKeyState();
         return;
      case 1:
         ++this.leftTimer;
         ++this.midTimer;
         ++this.rightTimer;
         // leftTimer passes 40 on the 41st stage-1 update, after the last landing step at 36 has
         // been shown.
         if(this.leftTimer > 40) {
            // The logo references are dropped before LoadingScene's constructor requests garbage
            // collection, so their memory can be reclaimed there.
            this.releaseImages();
            GameCanvas.setScene(new LoadingScene(new IntroScene()));
            GameCanvas.audio.setLoopCount(-1);
         }
      }

   }

   public final void enter() {
   }

   /**
    * Only clears these references; the images become collectable once nothing else holds them.
    */
   private void releaseImages() {
      for(int i = 0; i < this.logoFrames.length; ++i) {
         this.logoFrames[i] = null;
      }

      this.splash = null;
   }
}
