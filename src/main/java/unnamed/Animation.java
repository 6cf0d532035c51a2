package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the actions of animation data loaded by MapLoader. An action is a run of steps; each step
 * shows one frame for a number of updates at an offset, and each frame is a list of parts cut from
 * the images. Subclasses give the position and what happens when an action played once ends.
 */
public abstract class Animation {
   /**
    * Nothing in this class writes to data, so several animations can share one object (Particle's
    * copy constructor does).
    */
   protected ShipSpriteData data;
   /**
    * The action a new sprite starts with.
    */
   public int initialFrame = 0;
   /**
    * 0 repeats the action; any other value plays it once, then stays on its last step.
    */
   public int loopMode = 0;
   protected int action;
   /**
    * Index of the current step; steps are four shorts each in tileFlags: frame, duration, x
    * offset, y offset.
    */
   private int step;
   private int timer;
   private boolean ended;

   public Animation(ShipSpriteData data) {
      this.data = data;
      // initialFrame is still 0 here, since a subclass sets its own fields only after this
      // constructor returns.
      this.setFrame(this.initialFrame);
   }

   public abstract void reset();

   public abstract int getIndex();

   public abstract int getLength();

   /**
    * Starts an action at its first step. An action out of range throws before anything changes.
    */
   public final void setFrame(int action) {
      // tileIndices holds the first and the last step of each action.
      int first = this.data.tileIndices[action << 1];
      this.action = action;
      this.step = first;
      this.timer = 0;
      this.ended = false;
   }

   /**
    * One update: the step's duration counts down, then the next step shows. After the last step
    * the action starts again, or with a loopMode other than 0 it stays there and reset() runs once.
    */
   public final void advance() {
      if(this.ended) {
         return;
      }

      // A step with duration 3 shows for three updates. A duration of 0 or 1 shows for one.
      if(++this.timer < this.data.tileFlags[(this.step << 2) + 1]) {
         return;
      }

      this.timer = 0;
      // The last step of the action is included before the action wraps or ends.
      if(this.step < this.data.tileIndices[(this.action << 1) + 1]) {
         ++this.step;
      } else if(this.loopMode == 0) {
         this.step = this.data.tileIndices[this.action << 1];
      } else {
         // ended is set before reset(), so a reset() that calls setFrame() clears it again and the
         // animation plays on.
         this.ended = true;
         this.reset();
      }
   }

   /**
    * Draws the parts of the current step's frame, each clipped to its module, and leaves the
    * full-screen clip.
    */
   public final void draw(Graphics g) {
      short[] steps = this.data.tileFlags;
      short[] parts = this.data.collisionBlocks;
      short[] modules = this.data.spriteRects;
      int frame = steps[this.step << 2];
      int x = this.getIndex() + steps[(this.step << 2) + 2];
      int y = this.getLength() + steps[(this.step << 2) + 3];

      // palette holds the first and the last slot of the frame's parts in collisionBlocks.
      for(int p = this.data.palette[frame << 1]; p < this.data.palette[(frame << 1) + 1]; p += 4) {
         // Each module is four shorts in spriteRects: x and y in the image, then width and height.
         int module = parts[p] << 2;
         int px = x + parts[p + 1];
         int py = y + parts[p + 2];
         // Bit 0 of the flags is MapLoader's collision bit; the rest is the image index.
         Image image = (Image)this.data.objects[parts[p + 3] >> 1];
         g.setClip(px, py, modules[module + 2], modules[module + 3]);
         // Shifting by the module's corner puts that corner at (px, py). 20 is TOP | LEFT.
         g.drawImage(image, px - modules[module], py - modules[module + 1], 20);
      }

      // The whole 240 x 320 screen.
      g.setClip(0, 0, 240, 320);
   }
}
