package main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * The phone: boots the real MIDlet on MicroEmulator once per test JVM and runs a test's
 * play script inside the game's own class loader, where it sees the running game's statics.
 */
final class Phone {
    private static ClassLoader loader;
    private static DisplayAccess display;

    private Phone() {
    }

    static synchronized ClassLoader boot() throws Exception {
        // Boots at most once per JVM. synchronized, so concurrent callers never boot twice.
        if (loader == null) {
            // A 240x320 screen, which the tests' pixel positions assume.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "main.GameMIDlet"});
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            ((MIDletClassLoader) loader).addClassURL(Play.class.getName());
        }
        return loader;
    }

    /** runs the static no-argument method of the test class inside the running game */
    static void play(Class test, String method) throws Throwable {
        // Play is loaded through the game's loader, so its statics are the running game's. use
        // hands it the display.
        Method use = boot().loadClass(Play.class.getName()).getDeclaredMethod("use", new Class[] {Object.class});
        use.setAccessible(true);
        use.invoke(null, new Object[] {display});
        // The test class is loaded through the same loader, so its Game and GameCanvas are the
        // live ones.
        Method m = loader.loadClass(test.getName()).getDeclaredMethod(method, new Class[0]);
        m.setAccessible(true);
        try {
            m.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            // Unwrapped, so JUnit reports the script's own failure.
            throw e.getCause();
        }
    }
}
