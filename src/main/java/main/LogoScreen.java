/*
 * Shows a series of logo images from "/logo.pak", one for each value of Game.state, each drawn
 * over a tint. The tint is read from a palette. Each image stays for 20 updates or until key -1 is
 * pressed. After the last image, the second-to-last entry is decoded into Game.resources, the pak
 * is closed and screen 2 is shown.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Collision2;

public final class LogoScreen implements Screen {
    private String logoPath = "/logo.pak";
    
    private Image logo;
        
    private int textIndex;
    
    private byte[] palette;
    
    private int tint;
    
    private int timer;

    public LogoScreen() {

	Game.frameDelay = 100;
		Collision2.openPak(logoPath);
        // The last two entries are data, not images. With 5 entries, textIndex is 3, the palette
        // is entry 4 and images 0 to 2 are shown.
        textIndex = Collision2.entries.length - 2;
        palette = Collision2.getData(textIndex+1);
    }    
	
	public void enter() {
        logo = Collision2.getImage(Game.state);                
	int offset = Game.state * 3;
	// The palette holds 3 bytes per state, so state 2 uses bytes 6, 7 and 8 as red, green and
	// blue, with full alpha. If the palette is too short, the previous tint is kept.
	if(palette.length > offset)
	tint = 0xFF000000 | ((palette[offset] & 0xFF)<<16) | ((palette[offset+1] & 0xFF)<<8) | (palette[offset+2] & 0xFF);
        timer = 0;
    }

    public void update() {
	// The else belongs to the inner if, and timer++ runs on every update.
	if(timer >= 20 || Game.isKeyPressed(-1))
    	if(Game.state < textIndex - 1)
    	Game.setState(Game.state+1);
    	else {
    		Game.resources = Collision2.decode(Collision2.getData(textIndex));
        	// The pak is kept open from the constructor until here because enter still reads
        	// images from it.
        	Collision2.closePak();
	    	Game.setScreen(2);
	    }
		timer++;
    }
	
    public void paintFrame(Graphics graphics)   
    {
    	if(logo != null) {    
    		Game.fillScreen(graphics, tint);
    		Collision2.drawImage(graphics, logo, 0, 0, Game.screenWidth, Game.screenHeight, 0, 3);
    	}	
    }
    
    public void paintOverlay(Graphics graphics) { }
}
