/*
 * Static helpers for drawing on a fixed 240x320 area, for formatting, wrapping and timestamping
 * text, for loading images, for random numbers, for storing one record in a record store, and for
 * reading text lines from a resource. The one shared Random feeds randomInt and the jitter in
 * drawJaggedLine. The two image flags carry over between loadImage calls, so once an encoded load
 * fails, every later load uses plain Image.createImage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GfxUtil {
	public static int frameCounter;

	/**
	 * Starts true and is only ever cleared, by the first failed encoded load.
	 */
	private static boolean        encodedImagesEnabled = true;
	private static boolean        firstImageError = true;

	/**
	 * Used when loading encoded images.
	 */
	private static final byte []  imageKey  = "qwtv".getBytes();
	private static Random random = new Random();

	static {
		frameCounter = 0;
	}

  /**
   * Both strings sit on baseline y: the left one starts at x1 and the right one ends at x2, so a
   * label and its value line up in two columns.
   */
  public static void drawStringPair(Graphics gc, String left, String right, int x1, int x2, int y, int c) {
    gc.setColor(c);
    gc.drawString(left,  x1, y, Graphics.BOTTOM | Graphics.LEFT);
    gc.drawString(right, x2, y, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Restores the caller's colour afterwards, unlike drawStringPair, which leaves c set.
   */
  public static void drawColoredString(Graphics gc, String text, int x, int y, int anchor, int colour) {
    final int oldColour = gc.getColor();

    gc.setColor(colour);
    gc.drawString(text, x, y, anchor);
    gc.setColor(oldColour);
  }


  public static void drawDigits(Graphics g, Image im, int x, int y, int width, int height, int num, int anchor, int digits) {
    // With digits 0 the count comes from num, e.g. 305 gives 3; num 0 then gives 0 digits and
    // nothing is drawn.
    if (digits == 0) {
      for (int i = num; i > 0; i /= 10) {
        digits++;
      }
    }

    // The two handled anchors move x to the right edge of the number; any other anchor takes x as
    // that right edge already. For TOP|LEFT, x 0, width 8 and 3 digits, x becomes 24.
    switch (anchor) {
      case Graphics.TOP | Graphics.HCENTER: {
        x += digits * width / 2;
      } break;

      case Graphics.TOP | Graphics.LEFT: {
        x += digits * width;
      } break;
	}

    for (int i = 0; i < digits; ++i) {
      // Digit i counts from the right. The clip is the width-wide cell ending at x - width*i, and
      // the strip is shifted so that digit value d shows the cell d widths in from the strip's
      // right end. For 305 the ones digit 5 is clipped to 16..24.
      g.setClip(x - width - width * i, y, width, height);
      g.drawImage(im, x - width * i + (
                  num / GfxUtil.power(10, i) % 10) * width, y,
                  Graphics.TOP | Graphics.RIGHT);
    }
  }

  /**
   * Each '#' is replaced by the next element of n in order, so n needs at least as many elements
   * as there are '#'; "# of #" with {3, 5} gives "3 of 5".
   */
  public static String format(String s, Object[] n) {
		char[]
				ret = s.toCharArray();
		int next = 0;
		StringBuffer buf = new StringBuffer();


			for(int i = 0; i < ret.length; i++) {
				if(ret[i] == '#') {
					buf.append(n[next]);
					next++;
				} else {
					buf.append(ret[i]);
				}
			}

		return buf.toString();
	}

   /**
    * Multiplies repeatedly: power(10, 3) starts at 10 and multiplies twice to get 1000. drawDigits
    * uses it to pick out digit i.
    */
   private static int power(int b, int power){
     int ans = b;
      switch(power){
        case 0: ans = 1; break;
        case 1: ans = b; break;
        default :
           for(byte i=0; i< power-1;i++){
                ans *= b;
            }
        break;
        
      }
      return ans;
   }

   /**
     * Loads the image with the name supplied. Images stored in the encoded
     * form are restored to PNG data in memory and returned as an image
     * object.<br> <br>
     * If loading an encoded image fails, this method falls back to loading
     * images by the standard means. <br>
     * 
     * This is done once: after the first failure, decoding is disabled for
     * all further image loads.
     * 
     * @param resourceId The name and path of the image that need to be loaded.
     * @return An image object, loaded from the resources supplied.  Returns a 
     * valid image, or null on fail.
     */

    public static final Image loadImage(String resourceId) {
		Image     result  = null;
		// encrypted image unpacking
		if (GfxUtil.encodedImagesEnabled){

					byte []
					  imageBytes = null;
			InputStream inputStream = null;
			try {
				inputStream = new Object().getClass().getResourceAsStream(resourceId);
				final DataInputStream dataInputStream = new DataInputStream(inputStream);
				// The leading short gives the payload length. Because it is signed, the payload is
				// at most 32767 bytes; the buffer adds 36 bytes, 24 before the payload and 12
				// after it.
				final short dataLength = dataInputStream.readShort();
				int offset = 0;
				imageBytes = new byte[dataLength + 36];
				/* fill in all required headers */
				imageBytes[offset++]  = -119;
				imageBytes[offset++]  = 0x50;
				imageBytes[offset++]  = 0x4E;
				imageBytes[offset++]  = 0x47;
				imageBytes[offset++]  = 0x0D;
				imageBytes[offset++]  = 0x0A;
				imageBytes[offset++]  = 0x1A;
				imageBytes[offset++]  = 0x0A;

				imageBytes[offset++]  = 0;
				imageBytes[offset++]  = 0;
				imageBytes[offset++]  = 0;
				imageBytes[offset++]  = 13;

				imageBytes[offset++]  = 73;
				imageBytes[offset++]  = 72;
				imageBytes[offset++]  = 68;
				imageBytes[offset++]  = 82;

				// Bytes 16, 17, 20 and 21 stay zero. Only 18, 19, 22 and 23 come from the stream,
				// each XORed with the next of the four key bytes in turn.
				offset++;
				offset++;

				imageBytes[offset++] = (byte)(dataInputStream.readByte() ^ imageKey[0]);
				imageBytes[offset++] = (byte)(dataInputStream.readByte() ^ imageKey[1]);

				offset++;
				offset++;

				imageBytes[offset++] = (byte)(dataInputStream.readByte() ^ imageKey[2]);
				imageBytes[offset++] = (byte)(dataInputStream.readByte() ^ imageKey[3]);

				// readFully later fills only 24 up to 24 + dataLength, leaving four zero bytes
				// before this tail. Length 1000 gives 1036 bytes: payload 24..1023, zeros
				// 1024..1027, constants 1028..1035.
				imageBytes[imageBytes.length - 8] = 73;
				imageBytes[imageBytes.length - 7] = 69;
				imageBytes[imageBytes.length - 6] = 78;
				imageBytes[imageBytes.length - 5] = 68;

				imageBytes[imageBytes.length - 4]  = -82;
				imageBytes[imageBytes.length - 3]  =  66;
				imageBytes[imageBytes.length - 2]  =  96;
				imageBytes[imageBytes.length - 1]  = -126;

				/* the rest of the data */
				dataInputStream.readFully(imageBytes, 24, dataLength);

				result = Image.createImage(imageBytes, 0, imageBytes.length);
     } catch (Exception ex) {
       		// The first failure turns decoding off for good, so this same call then falls through
       		// to the plain load below, as does every later call.
       		if (GfxUtil.firstImageError) {
				System.out.println("File :"+resourceId+" Password or Path is false.(FirstLoad)");
				GfxUtil.firstImageError = false;

				/*
				 * Creation of the encrypted image failed.  We will try to load them by an
				 * alternate method.
				 */
				GfxUtil.encodedImagesEnabled = false;
			} else {
				System.out.println("File :"+resourceId+" Password or Path is false.");
			}
		   } finally {
				// For a missing resource inputStream is null and close throws, which this catch
				// absorbs.
				try { inputStream.close(); } catch (Exception ex) {}
		   }
     }


     // Also reached in the same call right after a first decoding failure; a failed plain load
     // leaves result null.
     if (!GfxUtil.encodedImagesEnabled){
			// normal image unpacking
			try {
				result = Image.createImage(resourceId);
			} catch (IOException ex) {
				System.out.println("Excepiton on creating image: ["+resourceId+"]");
				ex.printStackTrace();
			}
		}

	return result;
}

  public static void fillBackground(Graphics g, int c) {
    g.setColor(c);
    // Covers a fixed 240x320 area whatever the target's size.
    g.fillRect(0, 0, 240, 320);
  }

  public static void drawJaggedLine(Graphics g, int x1, int y1, int x2, int y2) {
    // Resets the clip because drawDigits leaves a narrow one set.
    g.setClip(0, 0, 240, 320);

    // find line characteristics
    final int dx  = x2 - x1;
    final int dy  = y2 - y1;
    final int l   = GfxUtil.isqrt(dx * dx + dy * dy);

    final int section_width = 12;
    final int variation = 10;
    // Gives one point per 12 pixels plus both ends. From (0,0) to (60,0), l is 60 and there are 7
    // points; interior targets x 12, 24, 36, 48 and 60 are each jittered by up to 10 on both axes,
    // and the exact end follows.
    final int num_points = l / section_width + 2;
    final int points[][] = new int[num_points][2];

    // find intermediate points
    for (int i = 1; i < num_points - 1; ++i) {
      points[i][0] = x1 + i * section_width * dx / l +
         GfxUtil.randomInt(-variation, variation);
      points[i][1] = y1 + i * section_width * dy / l +
         GfxUtil.randomInt(-variation, variation);
    }

    // add lower bound points
    points[0][0] = x1;
    points[0][1] = y1;
    points[num_points - 1][0] = x2;
    points[num_points - 1][1] = y2;

    // Joins consecutive points, num_points - 1 segments in all.
    for (int i = 0; i < points.length; ++i) {
      if (i < points.length - 1) {
        GfxUtil.drawGlowLine(g, points[i][0], points[i][1], points[i + 1][0],
                             points[i + 1][1]);
      }
    }
  }

  /**
   * setColor(255) is pure blue in 0xRRGGBB. The two side lines sit one pixel off the main line
   * across its longer axis, so a mostly horizontal segment gets copies above and below, and the
   * white centre line is drawn over them.
   */
  private static void drawGlowLine(Graphics g, int x1, int y1, int x2, int y2) {
    g.setClip(0, 0, 240, 320);
    g.setColor(255);

    // draw vignette of slightly separated lines
    if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
      g.drawLine(x2, y2 + 1, x1, y1 + 1);
      g.drawLine(x2, y2 - 1, x1, y1 - 1);
    } else {
      g.drawLine(x2 + 1, y2, x1 + 1, y1);
      g.drawLine(x2 - 1, y2, x1 - 1, y1);
    }

    // draw bright line
    g.setColor(0xffffff);
    g.drawLine(x2, y2, x1, y1);
  }

  public static void log(String s){
// Prints only while the debugMode flag is set.
if ( GameData.debugMode ) {

			System.out.println(s);
  }
  }


  /**
   * Keeps each line's measured width below width, preferring to break after a break character or
   * before a word or number. lastPos holds the latest such position and lineStart the start of the
   * current line.
   */
  public static String [] wrapText(String txt, Font font, int width, String breakCharacters) {
		Vector     lines    = new Vector(1, 1);

		String [] ret = null;

		int  pos;
		int  totalLength = 0;
		int  lastPos;
		char lastChar;
		int lineStart = 0;

		pos = lastPos = 0;
		for (int i = 0; i < txt.length(); i++) {
			pos = i;
			final char ch = txt.charAt(pos);

			/*
			 * Increase the length by the length of the character.
			 */
			totalLength += font.charWidth(ch);
			boolean breakChar = false;
			if (totalLength >= width) {
				breakChar = true;
 			}

			// If the overflowing character is a letter or digit and a break point exists in this
			// line, the cut is made there so the word moves down whole; otherwise it is made right
			// before the character. i-- measures that character again on the new line.
			if (breakChar) {
				if((lastPos != lineStart)&&
				  ((ch >= 'a' && ch <= 'z')||
				  (ch >= 'A' && ch <= 'Z')||(Character.isDigit(ch)))) {
					// insert new line after last break character.
					String newLine = txt.substring(lineStart, lastPos);
					// For "ab cd" with ' ' as break character, 6-pixel characters and width 24,
					// 'c' reaches 24 while lastPos is 3, so "ab " becomes one line and "cd" the
					// last.
					lines.addElement(newLine);
					lineStart = lastPos;
				} else {
					String newLine = txt.substring(lineStart, pos);
					lines.addElement(newLine);
					lineStart = pos;
				}

				totalLength = 0;
				i--;

			} else if (ch == '\n') {
				/*
				 * If the text insists on having a new line, just add it!
				 */
				final String newLine = txt.substring(lineStart, pos);
				// The newline is not part of this line; lineStart at its position makes it begin
				// the next one.
				lines.addElement(newLine);
				lineStart = pos;
				lastPos = pos;
				totalLength = 0;
			} else {
				boolean isBreakCharacter = false;

				for (int j = 0; j < breakCharacters.length() && !isBreakCharacter; j++) {
					if (ch == breakCharacters.charAt(j)) {
						isBreakCharacter = true;
						// A break character stays at the end of its line, because lastPos is set
						// just past it.
						lastPos = Math.min(txt.length(), pos + 1);
						lastChar = txt.charAt(Math.max(0, i - 1));
						breakChar = true;
					}
				}

				lastChar = txt.charAt(Math.max(0, i - 1));
				// A letter after a non-letter starts a word, and a digit after a non-digit starts
				// a number; either allows a break just before it.
				if ((!isBreakCharacter) &&
				   ((ch >= 'A' && ch <= 'Z')
				   ||
				   (ch >= 'a' && ch <= 'z'))) {
					if (!((lastChar >= 'A' && lastChar <= 'Z')||
					(lastChar >= 'a' && lastChar <= 'z'))) {
						lastPos = Math.min(txt.length(), pos);
						breakChar = true;
					}
				}
				if (!breakChar && Character.isDigit(ch)) {
					if (!Character.isDigit(lastChar)) {
						lastPos = Math.min(txt.length(), pos);
					}
				}
			}
		}
		// Always added, so an empty txt yields one empty line.
		lines.addElement(txt.substring(lineStart));

		ret = new String[lines.size()];

		for (int i = 0; i < lines.size(); i++) {
			ret[i] = (String)lines.elementAt(i);
		}
		return ret;
	}

  /**
   * Fills a mutable w x h image, then replaces every pixel's top byte with alpha: alpha 128 with
   * colour 0xFF0000 gives 0x80FF0000, a half-transparent red.
   */
  public static Image createFilledImage(int w, int h, int colour, int alpha) {
		Image       img         = null;
		Graphics    g           = null;
		int []          data        = null;

		img = Image.createImage(w, h);
		g   = img.getGraphics();

		// fill image in specified colour
		g.setColor(colour);
		g.fillRect(0, 0, w, h);

		// set alpha value
		data = new int[img.getWidth() * img.getHeight()];
		img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = 0; i < data.length; ++i) {
			data[i] = alpha << 24 | (data[i] & 0x00ffffff);
		}

		// return image with alpha channel
		return Image.createRGBImage(data, w, h, true);
	}

  public static final String getTimeString() {
        final Calendar  cal = Calendar.getInstance();

        final int hour = cal.get(Calendar.HOUR);
        final int min = cal.get(Calendar.MINUTE);
        final int am_pm = cal.get(Calendar.AM_PM);

        // HOUR runs from 0 to 11, so adding 12 for PM gives 0 to 23. The result is "HH:MM".
        final int realHour = (am_pm == Calendar.PM)?(hour + 12):hour;

        final StringBuffer ret = new StringBuffer();
        // Both fields are zero-padded to two digits, so 3:07 PM gives "15:07".
        ret.append(((realHour < 10)?"0":"")).append(realHour).append(":");
        ret.append(((min < 10)?"0":"")).append(min).append("");
        return ret.toString();
    }

  private static int nextPositiveRandom() {
    // Shifting left and then unsigned right by one clears the sign bit, giving
    // 0..Integer.MAX_VALUE, so the modulo in randomInt is never negative.
    return random.nextInt() << 1 >>> 1;
  }

  public static int randomInt(int min, int max) {
    // Inclusive at both ends: for (-10, 10) the value is taken modulo 21 to 0..20, then -10 is
    // added.
    return GfxUtil.nextPositiveRandom() % (max - min + 1) + min;
  }



	/**
	 * Reads or replaces the single record of the named store. A read returns record 1 or null, a
	 * write returns null, and every failure is swallowed.
	 */
	public  static final byte [] accessRecord(boolean read, byte[] data, String recordName) {
		byte []   ret = null;
		RecordStore store   = null;

		if (data == null && read== false) {
			return null;
		}

		// A write deletes the whole store first, so the reopened store is empty and the data goes
		// in through addRecord as record 1.
		if (read == false){
			try{
				RecordStore.deleteRecordStore(recordName);
			}catch(Exception ex){}
		}

		try {
			store = RecordStore.openRecordStore(recordName, true);
			if (store.getNumRecords() == 0) {
				if (read == false){
					store.addRecord(data, 0, data.length);
				}
			} else {
				if (read){
					ret = store.getRecord(1);
				}else{
					store.setRecord(1, data, 0, data.length);
				}
			}

		} catch (Exception ex) {
		} finally {
			// If opening failed, store is null and close throws into the empty catch.
			try { store.closeRecordStore(); } catch (Exception ex) {}
		}

      return ret;
    }


/**
 * Reads two-byte chars after skipping the first two bytes and splits them on '\n'. The loop only
 * ends through an exception, normally EOFException at end of stream, and the catch builds the
 * result, so text after the last '\n' is not returned.
 */
public static String [] readLines(String fileName) {
		String []     ret = null;

		int index = 0;
		// Holds at most 50 lines: storing a 51st throws and ends reading as end of stream does.
		final String [] lines = new String[50];

		final StringBuffer lineBuffer = new StringBuffer();
		final InputStream inputStream = new Object().getClass().getResourceAsStream(fileName);
		final DataInputStream dataInputStream = new DataInputStream(inputStream);

		try {
			dataInputStream.skip(2);
		} catch (IOException ex) {}


		try {
			while (true) {
				final char ch = dataInputStream.readChar();

				/* collect characters until the end of the line */
				if (ch != '\n') {
					lineBuffer.append(ch);
				} else {
					if (lineBuffer.length() > 0) {
						lines[index] = lineBuffer.toString();

						lineBuffer.delete(0, lineBuffer.length());

						// A non-empty line loses its last character, the one just before '\n', so
						// buffered "abc" becomes "ab".
						lines[index] = lines[index].substring(0,
							lines[index].length() - 1);
					} else {
						lines[index] = "";

						lineBuffer.delete(0, lineBuffer.length());
					}

					index++;
				}
			}
		} catch (final Exception ex) {
			try {
				dataInputStream.close();
			} catch (IOException ex1) {}

			ret = new String[index];
			for (int i = 0; i < index; i++) {
				ret[i] = lines[i];
			}
		}

		return ret;
	}


	/*
	 * Returns (int)sqrt(n)
	 */

	private static int isqrt(int n) {
		// Builds the root one bit at a time from 2^15 down, keeping square equal to root squared.
		// A bit is kept when the trial square does not exceed n; for n 50 the result is 7.
		int bit = 0x8000;
		int root = 0;
		int square = 0;

		for (int shift = 15; shift >= 0; shift--) {
			// This is (root + bit) squared: root << (shift + 1) is 2*root*bit, and bit << shift is
			// bit squared.
			final int trial = square + (root << shift + 1) + (bit << shift);

			if (trial <= n) {
				root |= bit;
				square = trial;
			}
			bit >>= 1;
		}

		return root;
	}



}
