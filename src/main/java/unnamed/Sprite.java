/*
 * Builds an animated sprite from a resource: the constructor reads the file at the given path
 * through MapLoader.loadMap with the supplied images, wraps the result in an AnimationLayer bound
 * to this sprite, and shows its initial frame. Frame changes, advancing and drawing are passed on
 * to that animation, and the reported position is the base position plus a private offset.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private int offsetX,
                offsetY;
    public int baseX,
                baseY;

    public Animation animation;
    
    public int currentFrame;
    
    public boolean dirty;
    
    public byte priority;
    
    public Sprite(String path, Image[] images) {
    	ShipSpriteData td;
    	try {
    		System.out.println(new StringBuffer().append("path=").append(path).toString());
    		System.out.println(new StringBuffer().append("Image[] images=").append(images.length).toString());
    		td = MapLoader.loadMap(new DataInputStream(new String().getClass().getResourceAsStream(path)), images);
    		System.out.println(new StringBuffer().append("aaaa=").append("1111").toString());
    		this.animation = new AnimationLayer(td, this);
    		
    		// Applies the initial frame at once so currentFrame matches what is shown; setFrame
    		// skips a call whose index equals currentFrame.
    		this.currentFrame = this.animation.initialFrame;
    		this.animation.setFrame(this.currentFrame);
    		
    		this.dirty = false;
    		
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    // position accessors
    public final int getX() {
    	return this.baseX + this.offsetX;
    }
    
    public final int getY() {
    	return this.baseY + this.offsetY;
    }
    
    public final byte getPriority() {
    	return this.priority;
    }
    
    public final void markDirty() {
    	this.dirty = true;
    }
    
    // set the current frame
    public final void setFrame(int frameIndex) {
		// only run if the frame is different to the current one
		if ( this.currentFrame != frameIndex ) {
			try {
				this.animation.setFrame(frameIndex);
			} catch (Exception e) {
				// If the requested frame throws, frame 0 is shown instead, yet currentFrame still
				// takes the requested index, so repeating that index is skipped.
				this.animation.setFrame(0);
			}
			
			this.currentFrame = frameIndex;
			this.dirty = false;
		}
		
    }
    
    // set the base position
    public final void setBasePosition(int x, int y) {
            this.baseX = x;
            this.baseY = y;
    }
    
	// advancing animation
	public final void advance() {
		this.animation.advance();
	}
	
	public final void draw(Graphics g) {
		// draw it
		this.animation.draw(g);
	}
}
