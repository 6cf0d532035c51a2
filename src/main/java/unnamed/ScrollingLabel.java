/*
 * Scrolls a single line of text leftwards through a clipped box, like a marquee. Each scroll call
 * moves it 3 px, and once its right end passes the box's left edge it restarts from the right
 * edge, which is also where setText places it. draw leaves the clip set to the box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel {
   private int scrollX;
   private int startX;
   private int width;
   private int height;
   private String text;
   private int speed = 3;

   public ScrollingLabel(int x, int y, int width, int height) {
      this.width = width;
      this.height = height;
      this.text = "";
      this.scrollX = x;
      this.startX = x;
   }

   public final void scroll() {
      this.scrollX -= this.speed;
      if(this.scrollX + Font.getFont(0, 0, 8).stringWidth(this.text) < this.startX) {
         this.scrollX = this.startX + this.width;
      }

   }

   public final void setText(String text) {
      this.text = text;
      this.scrollX = this.startX + this.width;
   }

   public final void draw(Graphics graphics, int y, int color) {
      graphics.setClip(this.startX, y, this.width, this.height);
      graphics.setColor(color);
      graphics.drawString(this.text, this.scrollX, y, 20);
   }
}
