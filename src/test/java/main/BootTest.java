/*
 * Drives the game from start-up on an emulated phone and checks how raw key codes become input
 * masks. Each @Test passes Phone.play this class and the name of a static scenario method, and the
 * scenario moves through the screens with Play's waits and key presses. The boot scenario waits
 * through two logo steps to the cover screen, opens the menu with 1 and closes it with key code
 * -7. The mask scenario pairs each key code with the bit its mask must set.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Collision2;

/** The start: splash, logos, title and main menu, on MicroEmulator. */
public class BootTest {
    @Test(timeout = 60000)
    public void bootsThroughLogosToTitleAndMenu() throws Throwable {
        Phone.play(BootTest.class, "toTitleAndMenu");
    }

    static void toTitleAndMenu() throws Exception {
        // The first wait gets 30 seconds because it also covers emulator start-up; each later step
        // gets 5.
        Play.awaitScreen(LogoScreen.class, 0, 30000);
        Play.awaitScreen(LogoScreen.class, 1, 5000);
        Play.awaitScreen(CoverScreen.class, 0, 5000);
        assertTrue("Game is the displayed canvas", Play.current() instanceof Game);
        Play.press(Canvas.KEY_NUM1);
        Play.awaitScreen(CoverScreen.class, 1, 5000);
        assertNotNull("main menu open", Game.menu);
        Play.press(-7);
        Play.awaitScreen(CoverScreen.class, 0, 5000);
    }

    @Test(timeout = 60000)
    public void keyCodesMapToMasks() throws Throwable {
        Phone.play(BootTest.class, "masks");
    }

    static void masks() throws Exception {
        Play.await("the game canvas", new Play.Check() {
            public boolean holds() {
                return Play.current() instanceof Game;
            }
        }, 30000);
        Game game = (Game) Play.current();
        int[] codes = {'0', '7', '9', '*', '#', -7, -6, Play.key(Canvas.UP), Play.key(Canvas.DOWN),
            Play.key(Canvas.LEFT), Play.key(Canvas.RIGHT), Play.key(Canvas.FIRE)};
        // Bits pair with codes by index, so '*' must set bit 10, the UP key bit 12 and FIRE bit
        // 18.
        int[] bits = {0, 7, 9, 10, 11, 16, 17, 12, 13, 14, 15, 18};
        for (int i = 0; i < codes.length; i++) {
            int mask = game.maskOf(codes[i]);
            assertTrue("key " + codes[i] + " -> " + Integer.toHexString(mask), (mask & (1 << bits[i])) != 0);
        }
        // Once bit 18 is cleared, '5' must leave exactly bit 5 (0x20), so extra bits fail the
        // check.
        assertEquals(1 << 5, game.maskOf('5') & ~(1 << 18));
    }
}
