package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet on MicroEmulator. MicroEmulator loads the game through its own class
 * loader, so the game's classes and statics are reached through that loader.
 */
public class BootTest {
    private static ClassLoader loader;
    private static DisplayAccess display;
    private final StringBuilder seen = new StringBuilder();
    private String last = "";

    @BeforeClass
    public static void boot() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "main.GameMIDlet"});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Object get(String name) throws Exception {
        Field f = loader.loadClass("main.Game").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** polls Game.screen and Game.state until they read want, recording each change */
    private void await(String want, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Object s = get("screen");
            String now = (s == null ? "null" : s.getClass().getSimpleName()) + " " + get("state");
            if (!now.equals(last)) {
                seen.append(last = now).append("; ");
            }
            if (now.equals(want)) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no " + want + " within " + ms + " ms; seen: " + seen);
    }

    @Test(timeout = 60000)
    public void bootsThroughLogosToTitleAndMenu() throws Exception {
        await("LogoScreen 0", 30000);
        await("LogoScreen 1", 5000);
        await("CoverScreen 0", 5000);
        assertTrue("Game is the displayed canvas", loader.loadClass("main.Game").isInstance(display.getCurrent()));
        display.keyPressed(Canvas.KEY_NUM1);
        Thread.sleep(200);
        display.keyReleased(Canvas.KEY_NUM1);
        await("CoverScreen 1", 5000);
        assertNotNull("main menu open", get("menu"));
        System.out.println("screens: " + seen);
    }

    @Test(timeout = 60000)
    public void keyCodesMapToMasks() throws Exception {
        Class<?> game = loader.loadClass("main.Game");
        while (!game.isInstance(display.getCurrent())) {
            Thread.sleep(10);
        }
        Canvas canvas = (Canvas) display.getCurrent();
        Method maskOf = game.getDeclaredMethod("maskOf", int.class);
        maskOf.setAccessible(true);
        int[] codes = {'0', '7', '9', '*', '#', -7, -6, canvas.getKeyCode(Canvas.UP), canvas.getKeyCode(Canvas.DOWN),
            canvas.getKeyCode(Canvas.LEFT), canvas.getKeyCode(Canvas.RIGHT), canvas.getKeyCode(Canvas.FIRE)};
        int[] bits = {0, 7, 9, 10, 11, 16, 17, 12, 13, 14, 15, 18};
        for (int i = 0; i < codes.length; i++) {
            int mask = (Integer) maskOf.invoke(canvas, codes[i]);
            assertTrue("key " + codes[i] + " -> " + Integer.toHexString(mask), (mask & (1 << bits[i])) != 0);
        }
        assertEquals(1 << 5, ((Integer) maskOf.invoke(canvas, (int) '5')) & ~(1 << 18));
    }

    private static Object readPak(String path, int entry) throws Exception {
        return loader.loadClass("unnamed.Collision2").getMethod("readPak", String.class, int.class).invoke(null, path, entry);
    }

    private static String failure(String path, int entry) throws Exception {
        try {
            readPak(path, entry);
        } catch (InvocationTargetException e) {
            return e.getCause().getMessage();
        }
        fail("no failure reading entry " + entry + " of " + path);
        return null;
    }

    @Test(timeout = 60000)
    public void pakReaderNamesMissingFileAndEntry() throws Exception {
        assertTrue(failure("/no/such.pak", 0).contains("/no/such.pak"));
        assertNotNull(readPak("/cover.pak", 1));
        assertTrue(failure("/cover.pak", 2).contains("/cover.pak"));
    }
}
