/*
 * Builds a fresh GameMIDlet with no canvas set. It checks that the splash shows first, that 62
 * updates bring up the loading scene, and that this loading scene ends on the intro.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrevel.main.GameMIDlet;

@RunWith(EmulatorRunner.class)
public class StartTest {
   @Test
   public void midletShowsSplashThenLoadsIntro() {
      GameMIDlet.canvas = null;
      new GameMIDlet();
      assertTrue(Play.scene() instanceof SplashScene);
      // 21 updates of the still splash, 41 of the logo animation
      Play.update(62);
      assertTrue(Play.scene() instanceof LoadingScene);
      assertTrue(Play.settle() instanceof IntroScene);
   }
}
