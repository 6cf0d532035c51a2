package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// TextWrapper: wraps text into lines within specific pixel widths
public final class TextWrapper {
	
	// splits each input line into pieces whose summed character widths reach at most the given width
	public static final String[] wrap(String[] lines, Font font, int width) {
		// buffer for lines
		Vector finalLines = new Vector();
		
		// loop through the lines of the input
		for (int i = 0; i < lines.length; i++) {
			// Each input line is wrapped on its own, so a piece never spans two input lines; an
			// empty input line yields no piece at all.
			String currLine  = lines[i];
			int    lineStart = 0;
			
			// starting width of 0
			int currWidth = 0;
			
			// loop through the characters
			int  charEnd;
			int  charIdx = 0;
			char currChar;
			for (charEnd = currLine.length(); charIdx < charEnd; ) {
				currChar = currLine.charAt(charIdx++);
				currWidth += font.charWidth(currChar);
				// The width test comes after the character is added, so a piece can overshoot the
				// width by one character; a character wider than the width still forms a
				// one-character piece.
				if ( currWidth >= width ) {
					// if the width increases above the wrapping point, make a new line
					finalLines.addElement( currLine.substring(lineStart, charIdx) );
					lineStart = charIdx;
					currWidth = 0;
				}
			}
			
			// add the last piece at the end
			if ( lineStart < charIdx ) {
				// Any leftover characters become the last piece; for width 10 and three 4-pixel
				// characters, the pieces are 3 characters and then nothing is left.
				finalLines.addElement( currLine.substring(lineStart, charIdx) );
			}
		}
		
		// copy the vector to an exact-size array
		int finalCount;
		// The count is stored once so the copy loop does not call size() again.
		String[] finalArray = new String[finalCount = finalLines.size()];
		for (int finalIdx = 0; finalIdx < finalCount; finalIdx++) {
			finalArray[finalIdx] = (String)finalLines.elementAt(finalIdx);
		}
		
		// return the final array
		return finalArray;
	}
}
