package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// TextPager: wraps text into pages and keeps track of the displayed page
public final class TextPager {
    
    // set in constructor (these define paging behaviour)    
    private final short wrapWidth, linesPerPage;     // wrap width in pixels, lines per page
    private final Font  font;                        // font to render with
    
    
    // set in setText()
    private String[] lines     = null; // lines of text on all pages
    private String   partialLine;      // partially-rendered line
    private int      lineIndex;        // index of line filling from
    private int      pageStart;        // index of first line on currently-displayed page
    public boolean finished;			// current page has been fully typed
    
    
    // constructor (height is in pixels, 20 pixels per line)
    public TextPager(int wrapWidth, int height, Font font) {
        // The wrap width in pixels is passed straight to TextWrapper.wrap; values above 32767
        // wrap around when cast to short.
        this.wrapWidth = (short) wrapWidth;
        // Lines are 20 pixels apart, so a height of 100 gives 5 lines; a height under 20 gives 0
        // lines per page.
        this.linesPerPage = (short) (height / 20);
        this.font         = font;
        // Until setText is called the pager counts as finished, so typeNextChar does nothing while
        // lines is still null.
        finished = true;
    }
    

    // set the contents of the text pager (zero length if none)
    public final void setText(String[] text) {
        // wrap the text
        text = TextWrapper.wrap(text, this.font, this.wrapWidth);
        
        // reset paging stuff
        this.lines     = text;
        // Typing restarts at the first character of the first wrapped line.
        this.partialLine = null;
        this.lineIndex   = 0;
        this.pageStart   = 0;
        this.finished    = false;
    }
    
    // reset to the beginning and immediately finish first page    
    public final void reset() {
        this.partialLine = null;
        this.lineIndex   = 0;
        this.pageStart   = 0;
        this.finished    = false;     
        
        // finishPage reads lines, so reset needs setText to have been called first.
        this.finishPage();
    }
    
    // reset to the beginning but do not immediately finish first page
    public final void rewind() {
        this.partialLine = null;
        this.lineIndex   = 0;
        this.pageStart   = 0;
        this.finished    = false;        
    }
    
    
    // draw the current page with the top-left corner at x, y
    public final void drawPage(Graphics g, int x, int y) {
        // fail fast if there is no text
        if ( this.lines == null || this.lines.length == 0 ) { return; }
        
        // fix up the line index, in case it is beyond the lines
        if ( this.lineIndex > this.lines.length ) {
            // finishPage clamps lineIndex already; this clamp keeps the drawing loop inside the
            // array.
            this.lineIndex = this.lines.length;
        }
        
        // set the font
        g.setFont( this.font );
        
        // draw the completed lines
        for (int i = this.pageStart; i < this.lineIndex; i++) {

			// Lines are drawn 20 pixels apart, matching the per-line height used in the
			// constructor; anchor 20 is Graphics.TOP | Graphics.LEFT.
			if (this.lines[i] != null)
				// draw the line on the finished page
				g.drawString(this.lines[i], x, y + 20*(i - this.pageStart), 20);
			
        }
        
        // draw the partial line
        if ( this.partialLine != null ) {
            
            // The partial line sits on the row just after the completed lines.
            g.drawString(this.partialLine, x, y + 20*(this.lineIndex - this.pageStart), 20);
        }
    }
    
    
    // typing mechanism
    public final void typeNextChar() {
    	// After the last line of the text or the page, nothing more is typed until nextPage,
    	// prevPage, rewind or setText clears finished.
    	if (finished)
    		return;
        // check for the end of line
        if ( this.partialLine != null ) {
            
            // A line that is done moves to the next line before any character is shown on it, so
            // each line change uses one call.
            if ( this.partialLine.length() >= this.lines[this.lineIndex].length() ) {
                this.lineIndex++;
                this.partialLine = null;
                
                // check for the end of text
                if ( this.lineIndex >= this.lines.length ) {
                    // Stopping here keeps charAt from reading past the last line.
                    this.finished  = true;    
                    return;
                }
                
                // check for the end of page
                if ( this.lineIndex >= this.pageStart + this.linesPerPage ) {
                    // The page is full; lineIndex now equals pageStart + linesPerPage, so every
                    // line on the page is drawn as completed.
                    this.finished  = true;
                    return;
                }
                
                // reset the string
                this.partialLine = "";
            }
        }
        else {
            // if the string is null, it might be the first character
            this.partialLine = "";
        }
        
        // get the next character
        char nextChar = this.lines[this.lineIndex].charAt(this.partialLine.length());
        
        // add the next character
        this.partialLine += nextChar;
    }
        
    // finish the current page
    public final void finishPage() {
        // Every line on the page is marked done at once; on the last page this can pass the end of
        // the text and is clamped below.
        this.lineIndex   = this.pageStart + this.linesPerPage;
        this.partialLine = null;
        this.finished    = true;
        
        if ( this.lineIndex >= this.lines.length ) {
            this.lineIndex = this.lines.length;
        }
    }
    
    // move to the next page
    public final void nextPage() {
        // Paging forward happens only when at least one line lies beyond the current page.
        if ( this.pageStart + this.linesPerPage < this.lines.length ) {
            this.pageStart  += this.linesPerPage;
            this.lineIndex   = this.pageStart;
            this.partialLine = null;
            this.finished    = false;
        }
    }
    
    // move to the previous page
    public final void prevPage() {
        // prevPage is ignored on the first page, since pageStart is always a multiple of
        // linesPerPage.
        if ( this.pageStart - this.linesPerPage >= 0 ) {
            this.pageStart  -= this.linesPerPage;
            this.lineIndex   = this.pageStart;
            this.partialLine = null;
            this.finished    = false;
        }        
    }
    
    
    // check if this is the first and/or last page
    public final boolean isFirstPage() {
        // This is true exactly when prevPage would do nothing.
        if ( this.pageStart - this.linesPerPage < 0 ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public final boolean isLastPage() {
        // This is true exactly when nextPage would do nothing; it needs setText to have run.
        if ( this.pageStart + this.linesPerPage >= this.lines.length ) {
            return true;
        }
        else {
            return false;
        }
    }    
}
