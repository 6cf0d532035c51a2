package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// AlphaBar: implements a primitive semi-transparent overlay for text display
public final class AlphaBar {
    
    /**
     * The image is 240 by 10 pixels and is drawn 32 times, covering a 240 by 320 area.
     */
    private Image image = null;
    /**
     * Pixels are stored as ARGB; setAlpha changes only the top byte, so the colour stays black.
     */
    public int[] pixels;
        
    public AlphaBar() {
        // create buffer and invisible image
        this.image  = Image.createImage(240, 10);
        Graphics g = this.image.getGraphics();           
        this.pixels = new int[this.image.getWidth() * this.image.getHeight()];
                 
        // get pixels     
        g.setColor(0x00000000);
        // The image is filled with black, then its pixels are copied into the buffer for alpha
        // blending.
        g.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
        this.image.getRGB(this.pixels, 0, this.image.getWidth(), 0, 0, this.image.getWidth(), this.image.getHeight());
        
        // set a default alpha level
        this.setAlpha(0);
    }        
    
    
    // alpha mutator
    public final void setAlpha(int alpha) {
        
        for (int i = 0; i < this.pixels.length; i++) {
            // Alpha goes from 0 to 255; 128 makes 0x80000000, a half-transparent black pixel.
            this.pixels[i] = (alpha<<24) | (this.pixels[i] & 0x00FFFFFF);
        }
        
        // A new image is built on each call, because a mutable image cannot hold per-pixel alpha.
        this.image = Image.createRGBImage(pixels, 240, 10, true);
    }
    
    // drawing functions
    public final void draw(Graphics g) {
        for (int i = 0; i < 32; i++) {
            // Anchor 20 is TOP | LEFT; the strips are stacked every 10 pixels.
            g.drawImage(this.image, 0, 10*i, 20);
        }
    }
}
