/*
 * Acts as the MIDlet entry point. The first startApp builds a GameCanvas and calls start2, and
 * later calls only resume the game. initGame creates a Game and runs its main loop on a new
 * thread. When that loop returns, the MIDlet destroys itself.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.Collision2;

public class GameMIDlet extends MIDlet implements Runnable {  
    private Game game;
    
    /**
     * Because this counter is static, only the first startApp builds a canvas.
     */
    public static int startCount = 0;

    public void startApp() {
    	if (startCount == 0) {
        	GameCanvas c = new GameCanvas(this);
        	c.start2();
        	startCount++;
        }
        else resumeGame(); 
    }

    public void pauseApp() {
    	Game.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
   
    public void run() {
         game.mainLoop();
        destroyApp(true);
    }

    public void initGame() {
    	Collision2.midlet = this;
        game = new Game();
        new Thread(this).start();           
    }

    public void resumeGame() {
        Game.resume();
    }
    
    public void restartGame() {
        initGame();
    }
    
    public void continueGame() {
        resumeGame();
    }  
}
