/*
 * Shows a title screen whose two images come from "/cover.pak" and whose menu is opened as soon as
 * it is built. update runs a two-state flow on Game.state: state 0 waits for key -1 and moves to
 * state 1, and state 1 acts on the menu choice. Choice 3 starts a new game, 4 continues a saved
 * one, and -2 returns to state 0. paintFrame always draws frame 1, blinks frame 0 in state 0 and
 * draws the menu in state 1.
 */
package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Animator;
import unnamed.Collision2;

public final class CoverScreen implements Screen {
    /**
     * Backgrounds
     */
    private Animator backgrounds;
              
    public CoverScreen() { 
	// Images can only be read while the pak is open, so it is closed only after both frames are in
	// the Animator.
	Collision2.openPak("/cover.pak");
	backgrounds = new Animator();
        
        for (int i = 0; i < 2; i++)
            backgrounds.addFrame(Collision2.getImage(i));
        
        Collision2.closePak();
        
        // The pak's background colour is used only when Game.useBackgroundColor is set; otherwise
        // 0 is passed.
        Game.openMenu(0, (Game.useBackgroundColor ? Collision2.backgroundColor : 0x00000000), 100);
    }

    public void enter() { }

	public void update() {
		switch(Game.state)
		{
			case 0:
				if(Game.isKeyPressed(-1)) {
					// The -2 choice sets the menu to null, so it is reopened here before state 1
					// draws it.
					if(null == Game.menu) Game.openMenu(0, 0, 0);
					Game.setState(
					1);
				}
				break;
			case 1:
				switch(Game.getMenuChoice())
				{
					// New game: saved values 0 to 3 become 0, 0, 100 and 0, they are written to
					// save 1, and play starts at level 0.
					case 3:	Game.setSavedValue(0, 0);
										Game.setSavedValue(1, 0);
										Game.setSavedValue(2, 100);
										Game.setSavedValue(3, 0);
										
										Game.saveGame(1);
										Game.setTimer(6, 0);
										GameCanvas.currentLevel = 0;
										break;
										
					case 4:		
							Game.setTimer(6, 0);
							Game.loadGame(1);
							// Saved value 1 holds the level, which a new game sets to 0.
							GameCanvas.currentLevel = Game.getSavedValue(1);
							break;
															
					case -2:	Game.setState(
								0);
								Game.closeMenu();
								Game.menu = null;
				}
				break;
		} 
	}
	
    public void paintFrame(Graphics graphics) 
    {    	
	Game.fillScreen(graphics, 0xFF000000);
	// 25 is binary 11001, so this holds for menu indices 0, 3 and 4.
	if (Game.state == 0 || (Game.state == 1 && (((1 << Game.menuIndex) & 25) != 0)))
	Game.fillScreen(graphics, 0xFF000000);		

    		backgrounds.draw(graphics, 1, Game.titleX, Game.titleY, Game.titleWidth, Game.titleHeight, 0, 3);

        switch(Game.state) {
        	case 0: 
        		// blink: shown 7 of every 10 ticks
        		if(Collision2.tick % 10 < 7)
    			backgrounds.draw(graphics, 0, Game.titleX, Game.titleY-30, Game.titleWidth, Game.titleHeight, 0, 33);
				break;
			
			case 1:
				if(Game.menu != null)
    			Game.drawMenu(graphics);
			break;
		}
    }
    
    public void paintOverlay(Graphics graphics) { }      
}
