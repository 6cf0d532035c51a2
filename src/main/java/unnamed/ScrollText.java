/*
 * Loads a count-prefixed list of text tokens from a resource and word-wraps them into display
 * lines. draw shows a clipped, vertically scrollable window onto those lines, with a scroll bar
 * whose thumb size matches the visible share. handleScroll moves scrollY 5 px at a time for keys,
 * or for taps near the top or bottom quarter of the box. draw turns scrollY into a first line plus
 * a pixel remainder.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {
   private int width;
   private int height;
   private int lineHeight;
   private int visibleLines;
   public ResourceTokenReader reader;
   public String[] lines;
   public Vector lineList;
   private int scrollY;

   public ScrollText(int width, int height, String path) {
      this.width = width;
      this.height = height;
      this.lineHeight = GameData.fontHeight;
      // Two extra lines cover the partly visible lines at the top and bottom; for example height
      // 100 with 16 px lines gives 8.
      this.visibleLines = height / this.lineHeight + 2;
      this.reader = new ResourceTokenReader(path);
      this.loadLines();
   }

   private void loadLines() {
      this.lineList = new Vector();

      try {
         int count = this.reader.readInt();

         while(count > 0) {
            String line = this.reader.readToken();
            this.wrapLine(line);
            --count;
         }

         this.lines = new String[this.lineList.size()];

         for(int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = (String)this.lineList.elementAt(i);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   // splits the text into lines that fit the width, also breaking at newlines
   private void wrapLine(String text) {
      char[] chars = new char[text.length()];
      int start = 0;
      int length = 0;
      text.getChars(0, chars.length, chars, 0);

      for(int i = 0; i < chars.length; ++i) {
         ++length;
         // When a run reaches the width, all but its last char becomes a line, and --i makes the
         // loop count that char again as the start of the next run.
         if(GameData.defaultFont.charsWidth(chars, start, length) >= this.width) {
            String line = new String(chars, start, length - 1);
            start += length - 1;
            length = 0;
            this.lineList.addElement(line);
            --i;
         } else if(start + length < chars.length && chars[start + length] == '\n') {
            String line = new String(chars, start, length);
            if(start + length != chars.length) {
               start += length;
               length = 0;
               this.lineList.addElement(line);
               --i;
            }
         }
      }

      // Whatever remains is always added, so empty text still yields one empty line.
      String line = new String(chars, start, length);
      this.lineList.addElement(line);
   }

   public final void draw(Graphics graphics, int x, int y) {
      if(this.lines.length * this.lineHeight - this.height > 0) {
         graphics.setColor(13158);
         graphics.fillRect(x + this.width + 4, y, 2, this.height);
         graphics.setColor(5961462);
         // Thumb height is height squared over content height, and its travel is scaled from
         // scrollY. For example, height 100 with 10 lines of 20 px gives a 50 px thumb, and
         // scrollY 50 places it 50*50/100 = 25 px down.
         graphics.fillRect(x + this.width + 3, y + this.scrollY * (this.height - this.height * this.height / (this.lines.length * this.lineHeight)) / (this.lines.length * this.lineHeight - this.height), 4, this.height * this.height / (this.lines.length * this.lineHeight));
      }

      graphics.setColor(16777215);
      graphics.setClip(x, y, this.width, this.height);
      int firstLine = this.scrollY / this.lineHeight;

      for(int i = 0; i < this.visibleLines; ++i) {
         if(i + firstLine < this.lines.length) {
            // Each line is shifted up by scrollY's remainder within a line, so the text scrolls by
            // single pixels rather than whole lines.
            graphics.drawString(this.lines[i + firstLine], x, y - (this.scrollY - firstLine * this.lineHeight) + i * this.lineHeight, 20);
         }
      }

      graphics.setClip(0, 0, 240, 320);
   }

   public final void handleScroll(int x, int y) {
      // Scrolls up on the key mask or on a tap in the top quarter of the box, with the box grown
      // by 5 px on each side.
      if(KeyInput.wasKeyPressed(1028) || KeyInput.isTapInRect(x - 5, y - 5, this.width + 10, (this.height >> 2) + 10)) {
         this.scrollY -= 5;
         if(this.scrollY <= 0) {
            this.scrollY = 0;
         }
      }

      if(KeyInput.wasKeyPressed(2304) || KeyInput.isTapInRect(x - 5, y + this.height - 5 - (this.height >> 2), this.width + 10, (this.height >> 2) + 10)) {
         this.scrollY += 5;
         // Clamps to content height minus box height; content that fits in the box keeps scrollY
         // at 0.
         if(this.lines.length * this.lineHeight - this.height > 0) {
            if(this.scrollY > this.lines.length * this.lineHeight - this.height) {
               this.scrollY = this.lines.length * this.lineHeight - this.height;
            }
         } else {
            this.scrollY = 0;
         }
      }

   }
}
