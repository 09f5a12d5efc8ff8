package main;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public void enter();
    
    public void update();

    public void paint2(Graphics graphics);
        
    public void paintOverlay(Graphics graphics);
}
