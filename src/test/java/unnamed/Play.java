package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import com.garrevel.main.GameMIDlet;

/**
 * Drives the game as its thread does: a scene's updates, each followed by a paint of the canvas,
 * with KeyInput's masks set for a key press.
 */
final class Play {
   /**
    * The masks KeyInput.keyToMask gives; RulesTest checks FIRE, LEFT and RIGHT_SOFT against it.
    */
   static final int FIRE = 49184, LEFT_SOFT = 32768, RIGHT_SOFT = 65536;
   static final int UP = 1028, DOWN = 2304, LEFT = 4112, RIGHT = 8256;
   /**
    * 240x320 target for the paints; what is drawn is never read.
    */
   private static final Image screen = Image.createImage(240, 320);

   static Scene scene() {
      return (Scene)get(GameCanvas.class, null, "currentScene");
   }

   /**
    * Runs n updates of whatever scene is current, painting after each.
    */
   static void update(int n) {
      for(int i = 0; i < n; ++i) {
         // the game loop's shared counter
         if(++GfxUtil.frameCounter > 120) {
            GfxUtil.frameCounter = 0;
         }

         // Read anew each update, so a scene set during the run gets the remaining updates.
         scene().update();
         GameMIDlet.canvas.paint(screen.getGraphics());
      }
   }

   /**
    * One update with the key pressed, then the key released.
    */
   static void press(int mask) {
      // Only the held bit is dropped afterwards; keysPressed is left for the game to consume.
      KeyInput.keysPressed |= mask;
      KeyInput.keysHeld |= mask;
      update(1);
      KeyInput.keysHeld &= ~mask;
   }

   /**
    * A fresh game's state, as the shipyard starts a new fleet: boat 0, 20000 money, captain level 3.
    */
   static void newFleet() {
      KeyInput.clearKeyState();
      GameData.godMode = false;
      GameData.newGame = true;
      // Built only for what its constructor does to SaveData; the instance is dropped.
      new ShipyardScreen();
      SaveData.chosenBoat = 0;
      SaveData.currentChapter = 0;
      SaveData.chaptersCleared = new boolean[4];
      GameData.mapPositionSaved = false;
   }

   static void tap(int x, int y) {
      KeyInput.pointerX = x;
      KeyInput.pointerY = y;
      KeyInput.tapPending = true;
      update(1);
      // One update sees the tap; later ones don't.
      KeyInput.tapPending = false;
   }

   /**
    * Sets a scene behind a LoadingScene, as the game does, and waits until it is current.
    */
   static Scene load(Scene next) {
      GameCanvas.setScene(new LoadingScene(next));
      return settle();
   }

   /**
    * Updates the loading scene until its worker has entered the next scene.
    */
   static Scene settle() {
      // Up to 400 rounds of 10 ms, about 4 seconds, for the loading worker. If it never finishes,
      // the LoadingScene is returned and the caller's check fails.
      for(int i = 0; i < 400 && scene() instanceof LoadingScene; ++i) {
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
         }
         update(1);
      }
      return scene();
   }

   static Object get(Object o, String name) {
      return get(o.getClass(), o, name);
   }

   static int getInt(Object o, String name) {
      // The field must hold an int; any other type throws ClassCastException.
      return ((Integer)get(o, name)).intValue();
   }

   static void set(Object o, String name, Object value) {
      try {
         field(o.getClass(), name).set(o, value);
      } catch (IllegalAccessException e) {
         // Wrapped unchecked, so callers need no throws clause.
         throw new RuntimeException(e.toString());
      }
   }

   private static Object get(Class c, Object o, String name) {
      try {
         return field(c, name).get(o);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e.toString());
      }
   }

   private static Field field(Class c, String name) {
      try {
         Field f = c.getDeclaredField(name);
         // Needed for private fields.
         f.setAccessible(true);
         return f;
      } catch (NoSuchFieldException e) {
         // Walks up the superclasses and fails only past Object.
         if(c.getSuperclass() == null) {
            throw new RuntimeException(e.toString());
         }
         return field(c.getSuperclass(), name);
      }
   }
}
