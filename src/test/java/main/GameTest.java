package main;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class GameTest {
    private final StringBuffer entered = new StringBuffer();

    /** what the frame loop does first: apply the pending change */
    private static void startFrame() throws Exception {
        Method m = Game.class.getDeclaredMethod("applyChange");
        m.setAccessible(true);
        m.invoke(null);
    }

    @Test
    public void stateChangeWaitsForNextFrameAndLastRequestWins() throws Exception {
        Game.screen = new Screen() {
            public void enter() {
                entered.append(Game.state).append(Game.sceneState).append(Game.bossState).append(' ');
            }
            public void update() { }
            public void paint2(Graphics g) { }
            public void paintOverlay(Graphics g) { }
        };
        Game.state = 5;
        Game.setLoadStep(1);
        Game.setState(7);
        assertEquals(5, Game.state);
        startFrame();
        startFrame();
        assertEquals("777 ", entered.toString());

        Game.setState(2);
        Game.setLoadStep(1);
        assertEquals(7, Game.state);
        startFrame();
        assertEquals(1, Game.state);
        assertEquals("777 ", entered.toString());
    }
}
