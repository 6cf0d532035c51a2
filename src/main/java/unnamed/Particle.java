package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Animation with a position of its own, loaded from path + ".anu" with one image.
 */
public final class Particle extends Animation {
   /**
    * Nothing in this class reads active.
    */
   public boolean active;
   private int x;
   private int y;
   private boolean finished;

   public Particle(String path, Image image) {
      // The data comes from path + ".anu" and draws only from this one image.
      super(load(path + ".anu", image));
   }

   /**
    * Shares the other particle's data and loop mode.
    */
   public Particle(Particle p) {
      // The data is shared, not copied. Only loopMode is taken over, and the position starts at 0,
      // 0.
      super(p.data);
      this.loopMode = p.loopMode;
   }

   private static ShipSpriteData load(String path, Image image) {
      try {
         // Any failure is rethrown as a RuntimeException naming the path.
         return MapLoader.loadMap(new DataInputStream(new String().getClass().getResourceAsStream(path)), new Image[]{image});
      } catch (Exception e) {
         throw new RuntimeException(path + ": " + e);
      }
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Runs when an action played once has ended.
    */
   public final void reset() {
      // Reached only when loopMode is not 0, because a looping action never ends.
      this.finished = true;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Clears the finished mark and starts the action again from its first step.
    */
   public final void deactivate() {
      // Replays the action it was on, not initialFrame.
      this.finished = false;
      this.setFrame(this.action);
   }

   public final int getIndex() {
      return this.x;
   }

   public final int getLength() {
      return this.y;
   }
}
