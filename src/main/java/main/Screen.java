/*
 * Each screen is set up by enter, ticked by update and drawn by both paint methods.
 */
package main;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public void enter();
    
    public void update();

    public void paintFrame(Graphics graphics);
        
    public void paintOverlay(Graphics graphics);
}
