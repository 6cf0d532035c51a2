package unnamed;

import javax.microedition.lcdui.Graphics;

// Scene: abstract base class for a scene
public abstract class Scene {
    
    // overridable methods
    public abstract void paint(Graphics g);
    /**
     * Called for each game step; paint draws the state that results.
     */
    public abstract void update();
    /**
     * Called when the scene becomes active, before its updates.
     */
    public abstract void enter();
    
    /**
     * No-op hooks that subclasses may override.
     */
    public void onShow() { }
    public void onHide() { }
}
