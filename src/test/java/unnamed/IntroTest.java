/*
 * Drives IntroScene through Play's update and key helpers and reads the scene's private state by
 * reflection. As the assertion messages show, state 0 plays the boats, 1 follows their crossing, 2
 * waits for any key, and 3 is the skip prompt. The last two tests load the cover animation and
 * line sprite directly. They check how an action loops, plays once, or falls back when its index
 * is out of range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class IntroTest {
   /**
    * Reflective read of the scene's private int "state".
    */
   private static int state(Scene intro) {
      return Play.getInt(intro, "state");
   }

   @Test
   public void introPlaysThroughToTheTitleMenu() {
      // Key masks are static, so clearing them keeps an earlier test's keys from reaching this
      // scene.
      KeyInput.clearKeyState();
      Scene intro = Play.load(new IntroScene());
      // 187 updates are exactly enough for the boats to finish crossing.
      Play.update(187);
      assertEquals("the boats have crossed", 1, state(intro));
      Play.update(32);
      assertTrue("the title animation has ended", ((Sprite)Play.get(intro, "titleAnim")).dirty);
      // The wait is bounded at 40 updates, so a scene stuck in state 1 fails the next assert
      // instead of hanging the run.
      for(int i = 0; i < 40 && state(intro) == 1; ++i) {
         Play.update(1);
      }
      assertEquals("press any key", 2, state(intro));
      Play.press(Play.RIGHT);
      // The key moves on through a LoadingScene, so settle waits for its worker.
      assertTrue(Play.settle() instanceof MainMenuScreen2);
   }

   @Test
   public void softKeysOpenTheSkipPrompt() {
      KeyInput.clearKeyState();
      Scene intro = Play.load(new IntroScene());
      Play.update(10);
      // The first right soft key opens the skip prompt (3), and the second closes it back to state
      // 0.
      Play.press(Play.RIGHT_SOFT);
      assertEquals(3, state(intro));
      Play.press(Play.RIGHT_SOFT);
      assertEquals("resumed", 0, state(intro));
      // The first left soft key opens the prompt again; the second confirms the skip, jumping to
      // state 2.
      Play.press(Play.LEFT_SOFT);
      Play.press(Play.LEFT_SOFT);
      assertEquals("skipped", 2, state(intro));
   }

   /**
    * A one-element array so the anonymous subclass below can count reset calls; title() zeroes it
    * for each new animation.
    */
   private static int[] resets = new int[1];

   private static Animation title() throws Exception {
      Image[] images = new Image[4];
      for(int i = 0; i < images.length; ++i) {
         images[i] = Image.createImage("/cover/" + i + ".png");
      }
      resets[0] = 0;
      // The path is absolute, so the stream is looked up from the class path root. getIndex and
      // getLength are stubbed to 0 and reset only counts, so the test sees just the step logic.
      return new Animation(MapLoader.loadMap(new DataInputStream(new String().getClass().getResourceAsStream("/cover/CG_1.anu")), images)) {
         public void reset() {
            ++resets[0];
         }

         public int getIndex() {
            return 0;
         }

         public int getLength() {
            return 0;
         }
      };
   }

   @Test
   public void actionRepeatsOrPlaysOnceAndResetsOnce() throws Exception {
      Animation anim = title();
      // four steps of 8 updates
      for(int i = 0; i < 32; ++i) {
         anim.advance();
      }
      // 32 advances are four steps of 8, so a looping action wraps from step 3 back to 0.
      assertEquals("back at the first step", 0, Play.getInt(anim, "step"));
      // loopMode -1 plays the action once: 100 more advances leave it on step 3, and reset is
      // called a single time.
      anim.loopMode = -1;
      for(int i = 0; i < 100; ++i) {
         anim.advance();
      }
      assertEquals("stays on the last step", 3, Play.getInt(anim, "step"));
      assertEquals(1, resets[0]);
   }

   @Test
   public void actionOutOfRangeFallsBackToTheFirst() {
      Sprite line = new Sprite("/cover/line.anu", new Image[]{GfxUtil.loadImage("/cover/line.png")});
      line.advance();
      line.advance();
      line.advance();
      // Frame 5 is set on the sprite while its animation's action and step fall back to 0 after
      // the three advances.
      line.setFrame(5);
      assertEquals(5, line.currentFrame);
      assertEquals(0, Play.getInt(line.animation, "action"));
      assertEquals(0, Play.getInt(line.animation, "step"));
   }
}
