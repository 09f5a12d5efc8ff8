package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.Collision2;
import unnamed.LevelData;
import unnamed.Sprite;

/** What a play script does to the running game: keys, waiting for frames and states. */
final class Play {
    /**
     * A condition that await polls over and over from the test thread while the game loop runs, so
     * it should only read state.
     */
    interface Check {
        boolean holds();
    }

    /** MicroEmulator's display, which takes the phone's key events (org.microemu.DisplayAccess) */
    private static Object display;

    /**
     * Only static helpers; never instantiated.
     */
    private Play() {
    }

    /**
     * Must be called before key, tap, command, pauseApp or startApp, since they all load the
     * emulator's classes through this object's class loader.
     */
    static void use(Object phone) {
        display = phone;
    }

    /** sends a key event through the emulator, as its keypad does */
    private static void key(String event, int keyCode) {
        try {
            // Loads the interface through the display's own class loader so the Class matches the
            // object's; false skips static initialisation.
            Class access = Class.forName("org.microemu.DisplayAccess", false, display.getClass().getClassLoader());
            access.getMethod(event, new Class[] {Integer.TYPE}).invoke(display, new Object[] {new Integer(keyCode)});
        } catch (Exception e) {
            // Any reflective failure becomes an unchecked exception carrying only its text; the
            // cause is not kept.
            throw new RuntimeException(e.toString());
        }
    }

    /** the displayed canvas */
    static Displayable current() {
        return Display.getDisplay(Collision2.midlet).getCurrent();
    }

    /** waits until the check holds, at most ms milliseconds */
    static void await(String what, Check check, long ms) throws InterruptedException {
        // The check runs before the deadline test, so a condition that already holds returns at
        // once even with ms 0.
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen "
                        + (Game.screen == null ? null : Game.screen.getClass().getName()) + ", state " + Game.state + ")");
            }
            // A 2 ms poll, so a wait ends within a few ms of the check holding.
            Thread.sleep(2);
        }
    }

    /** waits for n frames of the game loop */
    static void frames(int n) throws InterruptedException {
        // Counted from the tick at the call; n of 0 or less returns at once. Timeout for n = 5:
        // 2000 + 1000 = 3000 ms.
        final int end = Collision2.tick + n;
        await(n + " frames", new Check() {
            public boolean holds() {
                // >= rather than ==, since the loop may pass several ticks between two polls.
                return Collision2.tick >= end;
            }
        }, 2000L + n * 200L);
    }

    /** waits for the screen of that class in that state */
    static void awaitScreen(final Class screen, final int state, long ms) throws InterruptedException {
        await(screen.getName() + " " + state, new Check() {
            public boolean holds() {
                // isInstance is false for a null screen, so this also waits out screen changes.
                return screen.isInstance(Game.screen) && Game.state == state;
            }
        }, ms);
    }

    /** presses a key for one frame, as the phone's keypad does */
    static void press(int keyCode) throws InterruptedException {
        hold(keyCode, 1);
    }

    /** holds a key down for n frames */
    static void hold(int keyCode, int n) throws InterruptedException {
        key("keyPressed", keyCode);
        frames(n);
        // The extra frame after the release lets the loop see the key up, so two presses in a row
        // stay two presses.
        key("keyReleased", keyCode);
        frames(1);
    }

    /** taps the screen at (x, y) for one frame, as the touch screen does */
    static void tap(int x, int y) throws InterruptedException {
        call(display, "org.microemu.DisplayAccess", "pointerPressed", new Object[] {new Integer(x), new Integer(y)});
        frames(1);
        call(display, "org.microemu.DisplayAccess", "pointerReleased", new Object[] {new Integer(x), new Integer(y)});
        frames(1);
    }

    /** fires an lcdui command of the displayed canvas, as a phone's soft key does */
    static void command(Command c) {
        call(display, "org.microemu.DisplayAccess", "commandAction", new Object[] {c, current()});
    }

    /** the phone pauses the MIDlet (MicroEmulator's window does it when iconified) */
    static void pauseApp() {
        call(midletAccess(), "org.microemu.MIDletAccess", "pauseApp", new Object[0]);
    }

    /** the phone starts the MIDlet again (the window de-iconified) */
    static void startApp() {
        call(midletAccess(), "org.microemu.MIDletAccess", "startApp", new Object[0]);
    }

    private static Object midletAccess() {
        try {
            Class bridge = Class.forName("org.microemu.MIDletBridge", false, display.getClass().getClassLoader());
            return bridge.getMethod("getMIDletAccess", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** calls a method of one of the emulator's classes by name */
    private static void call(Object target, String type, String name, Object[] args) {
        try {
            Class c = Class.forName(type, false, display.getClass().getClassLoader());
            java.lang.reflect.Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                // The first public method with that name and argument count wins; reflection
                // unboxes Integer arguments to int.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].invoke(target, args);
                    return;
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** the device's key code of a game action (Canvas.UP, FIRE, ...) */
    static int key(int gameAction) {
        // Key codes differ by device, so they are asked from the displayed canvas; this throws
        // ClassCastException if it is not a Canvas.
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** from the title, chooses New game from the main menu and waits for level 0 in play */
    static void newGame() throws InterruptedException {
        // Up to 30 s for the boot; key 1 leads from state 0 to state 1, where FIRE picks New game.
        awaitScreen(CoverScreen.class, 0, 30000);
        press(Canvas.KEY_NUM1);
        awaitScreen(CoverScreen.class, 1, 5000);
        press(key(Canvas.FIRE));
        await("the play screen", new Check() {
            public boolean holds() {
                // State 0 of the play screen is its loading, so this waits until play has begun.
                return Game.screen instanceof GameCanvas && Game.state != 0;
            }
        }, 10000);
    }

    /** waits for the title or the play screen: the game is up */
    static void booted() throws InterruptedException {
        await("the title or the play screen", new Check() {
            public boolean holds() {
                return Game.screen instanceof CoverScreen || Game.screen instanceof GameCanvas;
            }
        }, 30000);
    }

    /** from the title or a level, starts level n the way New game and Continue do (Game.setTimer(6, 0)
     * with currentLevel = n) and waits for its new play screen out of loading */
    static void startLevel(int n) throws InterruptedException {
        booted();
        // Starting from a level, the old GameCanvas would pass the check at once, so the wait
        // below needs a different screen.
        final Screen before = Game.screen;
        // Both writes under the lock, so the loop never sees the new level without the timer.
        synchronized (Game.lock) {
            GameCanvas.currentLevel = n;
            Game.setTimer(6, 0);
        }
        await("level " + n, new Check() {
            public boolean holds() {
                return Game.screen != before && Game.screen instanceof GameCanvas && Game.state != 0;
            }
        }, 10000);
    }

    /** the player of the level in play */
    static Sprite player() {
        return GameCanvas.player;
    }

    /** the last sprite of that type in the list */
    static Sprite find(int list, int type) {
        // Searches from the end, so the most recently added match wins; null when none.
        for (int i = LevelData.layers[list].length - 1; i >= 0; i--) {
            if (LevelData.layers[list][i].type == type) {
                return LevelData.layers[list][i];
            }
        }
        return null;
    }

    /** the screen as the phone shows it */
    static int[] shot() {
        Image img = Image.createImage(Game.screenWidth, Game.screenHeight);
        // Paints a fresh frame under the lock, so the loop cannot change the screen halfway
        // through the drawing.
        synchronized (Game.lock) {
            Game.screen.paintFrame(img.getGraphics());
        }
        // Row-major: the pixel at (x, y) is rgb[y * screenWidth + x].
        int[] rgb = new int[Game.screenWidth * Game.screenHeight];
        img.getRGB(rgb, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
        return rgb;
    }
}
