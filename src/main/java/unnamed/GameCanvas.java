/*
 * Runs the game on a full-screen MIDP canvas. The constructor loads the language and saved audio
 * settings, then installs a SplashScene. startThread runs a loop on its own thread that updates
 * the current scene, repaints it and then paces the next frame. Key and pointer callbacks write
 * only into KeyInput's static fields, which scenes read during update. The loop, the current scene
 * and the exit flag are static, so any scene can swap scenes or end the game through setScene and
 * exitGame.
 */
package unnamed;

import com.garrevel.main.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   public static Thread gameThread;
   public long lastTime;
   public long frameStart;
   public int frameDelay = 50;
   public static boolean running = true;
   private static Scene currentScene;
   /**
    * When true, run destroys the MIDlet after the loop ends; stopThread leaves it false, so
    * stopping the loop alone does not exit.
    */
   public static boolean exitRequested;
   public static AudioManager audio = null;

   public GameCanvas() {
      this.setFullScreenMode(true);
      initServices();
      setScene(new SplashScene(0));
   }

   public final void startThread() {
      gameThread = new Thread(this);
      running = true;
      gameThread.start();
   }

   public static void stopThread() {
      gameThread = null;
      running = false;
   }

   private static void initServices() {
      Localizer.initLanguage();
      audio = AudioManager.getInstance();
      audio.restoreSettings(AudioManager.SETTINGS_STORE);
   }

   public final void run() {
      this.lastTime = System.currentTimeMillis();

      // While the clock is still before lastTime the loop spins without updating, which is what
      // holds frames to frameDelay.
      while(running) {
         this.frameStart = System.currentTimeMillis();
         if(this.frameStart >= this.lastTime) {
            // frameCounter cycles through 0..120; reaching 121 wraps it to 0.
            if(++GfxUtil.frameCounter > 120) {
               GfxUtil.frameCounter = 0;
            }

            currentScene.update();
            this.repaint();
            // serviceRepaints returns only after pending paints finish, so each frame's paint
            // completes before the next update.
            this.serviceRepaints();
            // schedule the next frame; a slow frame pushes it just past its own end
            long elapsed;
            // With frameDelay 50: a 20 ms frame starting at 1000 sets the next start to 1050,
            // while a 70 ms frame sets it to 1071.
            if((elapsed = System.currentTimeMillis() - this.frameStart) >= this.frameDelay) {
               this.lastTime = this.frameStart + elapsed + 1L;
            } else {
               this.lastTime = this.frameStart + this.frameDelay;
            }
         }
      }

      if(exitRequested) {
         GameMIDlet.instance.destroyApp(true);
         GameMIDlet.instance.notifyDestroyed();
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setFont(GameData.defaultFont);
      currentScene.paint(graphics);
      // When debugMode is set the memory readout is drawn top-right.
      if(GameData.debugMode) {
         graphics.setColor(16711935);
         graphics.drawString(getMemoryInfo(), 240, 0, 24);
      }

      if(GameData.godMode) {
         graphics.setColor(16711680);
         graphics.drawString("God mode", 0, 0, 20);
      }

   }

   /**
    * Takes effect on the next update or paint; a scene that calls this from update gets its
    * replacement painted in that same frame.
    */
   public static void setScene(Scene scene) {
      currentScene = scene;
   }

   private static String getMemoryInfo() {
      long totalMemory = Runtime.getRuntime().totalMemory();
      long freeMemory = Runtime.getRuntime().freeMemory();
      return freeMemory / 1024L + "k/" + totalMemory / 1024L + "k[used: " + (totalMemory - freeMemory) / 1024L + "k]";
   }

   public final void hideNotify() {
      currentScene.onHide();
   }

   public final void showNotify() {
      currentScene.onShow();
   }

   /**
    * Only sets flags; the game thread finishes its current frame, leaves the loop and then
    * destroys the MIDlet.
    */
   public static void exitGame() {
      if(audio != null) {
         if(audio.enabled) {
            audio.closeAll();
         }
      }

      exitRequested = true;
      running = false;
   }

   public final void keyPressed(int keyCode) {
      // A key that maps to a game action sets two bits: one for the raw key code and one for the
      // action.
      int mask = KeyInput.keyToMask(keyCode);
      KeyInput.keysHeld |= mask;
      int gameAction;
      if((gameAction = this.getGameAction(keyCode)) != 0) {
         mask = KeyInput.keyToMask(gameAction);
         KeyInput.keysHeld |= mask;
      }

      // keysPressed becomes a snapshot of every bit held at the moment of this press.
      KeyInput.keysPressed = KeyInput.keysHeld;
   }

   public final void keyReleased(int keyCode) {
      int mask = KeyInput.keyToMask(keyCode);
      KeyInput.keysHeld &= ~mask;
      int gameAction;
      if((gameAction = this.getGameAction(keyCode)) != 0) {
         mask = KeyInput.keyToMask(gameAction);
         KeyInput.keysHeld &= ~mask;
      }

   }

   public final void pointerDragged(int x, int y) {
      KeyInput.pointerX = x;
      KeyInput.pointerY = y;
   }

   public final void pointerPressed(int x, int y) {
      KeyInput.pointerX = x;
      KeyInput.pointerY = y;
      KeyInput.tapPending = true;
   }

   public final void pointerReleased(int x, int y) {
      KeyInput.pointerX = x;
      KeyInput.pointerY = y;
      KeyInput.tapPending = false;
   }
}
