/*
 * Passes setText, finishPage, nextPage and isLastPage straight to a TextPager of the given size
 * and font, and drawPage sets g's colour to the box's own before the pager draws at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A TextPager that draws its pages in its own colour.
 */
public final class TextBox {
   private TextPager pager;
   private int colour;

   public TextBox(int width, int height, Font font, int colour) {
      this.pager = new TextPager(width, height, font);
      this.colour = colour;
   }

   /**
    * The battle's help follows setText, or nextPage, with finishPage.
    */
   public final void setText(String[] text) {
      this.pager.setText(text);
   }

   public final void finishPage() {
      this.pager.finishPage();
   }

   public final void nextPage() {
      this.pager.nextPage();
   }

   public final boolean isLastPage() {
      return this.pager.isLastPage();
   }

   public final void drawPage(Graphics g, int x, int y) {
      g.setColor(this.colour);
      this.pager.drawPage(g, x, y);
   }
}
