/*
 * Adapts a Sprite to the Animation base: reset marks the sprite dirty, and getStatus, getIndex and
 * getLength return its priority, x and y.
 */
package unnamed;

public final class AnimationLayer extends Animation {
   private Sprite anim;

   public AnimationLayer(ShipSpriteData data, Sprite anim) {
      super(data);
      this.anim = anim;
   }

   public final void reset() {
      this.anim.markDirty();
   }

   public final byte getStatus() {
      return this.anim.getPriority();
   }

   public final int getIndex() {
      return this.anim.getX();
   }

   public final int getLength() {
      return this.anim.getY();
   }
}
