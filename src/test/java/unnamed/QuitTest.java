/*
 * Checks both ways of quitting the game. It starts the real game thread on an empty scene, quits
 * through GameMIDlet.quitApp or GameCanvas.exitGame, and then expects the thread to end within two
 * seconds with the host's destroyed count raised by one. After each test the loop flags and the
 * current MIDlet are put back for the tests that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.garrevel.main.GameMIDlet;

@RunWith(EmulatorRunner.class)
public class QuitTest {
   /**
    * Reads the counter kept by EmulatorRunner's host override.
    */
   private static int destroyed() {
      return Integer.parseInt(GameMIDlet.instance.getAppProperty("destroyed"));
   }

   private static void quitsTheRunningGame(boolean byMIDlet) throws Exception {
      // An empty scene keeps the running loop from touching any game state.
      GameCanvas.setScene(new Scene() {
         public void paint(Graphics g) {
         }

         public void update() {
         }

         public void enter() {
         }
      });
      // Read before quitting because the count is shared and never reset.
      int before = destroyed();
      GameMIDlet.canvas.startThread();
      Thread loop = GameCanvas.gameThread;
      // Gives the loop time to run before the quit request.
      Thread.sleep(100);
      if(byMIDlet) {
         GameMIDlet.quitApp();
      } else {
         GameCanvas.exitGame();
      }
      // Waits at most two seconds, so a loop that never ends fails the assert instead of hanging
      // the test.
      loop.join(2000);
      assertFalse(loop.isAlive());
      assertEquals(before + 1, destroyed());
   }

   /** notifyDestroyed has dropped the MIDlet's context: the other tests need it back. */
   @After
   public void restore() {
      // Clears the quit flags so a later startThread runs as before.
      GameCanvas.exitRequested = false;
      GameCanvas.running = true;
      MIDletContext context = MIDletBridge.getMIDletContext();
      MIDletBridge.setCurrentMIDlet(context.getMIDlet());
      MIDletBridge.registerMIDletContext(context);
   }

   @Test
   public void quitAppEndsTheLoopAndDestroysTheMIDlet() throws Exception {
      quitsTheRunningGame(true);
   }

   @Test
   public void exitGameEndsTheLoopAndDestroysTheMIDlet() throws Exception {
      quitsTheRunningGame(false);
   }
}
