import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.sound.sampled.Clip;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless emulator, presses keys and reads the screens. */
public class Phone {
    /**
     * Emulator key codes; BACK and SELECT are the soft keys -6 and -7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, SELECT = -7;

    /** Starts the emulator with the MIDlet and waits for the splash. */
    static void start() throws Exception {
        // The record store lives in memory for the whole emulator run, so it survives a restart of
        // the MIDlet but not of the test class.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "Main"});
        waitFor("IntroScreen");
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static GameMidlet canvas() {
        return (GameMidlet) Display.getDisplay(midlet()).getCurrent();
    }

    static ScreenManager game() {
        GameMidlet c = canvas();
        return c == null ? null : c.game;
    }

    static Object screen() {
        ScreenManager g = game();
        return g == null ? null : get(g, "screen");
    }

    /**
     * Looks in the class first and then its superclasses, so a subclass field hides a superclass
     * field of the same name.
     */
    static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name + " in " + o.getClass());
    }

    static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    /** Waits until the screen of that class is current and has loaded. */
    static Object waitFor(String screenClass) throws Exception {
        // Gives up after 15 s with the screen that was current.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Object s = screen();
            if (s != null && s.getClass().getName().equals(screenClass) && loaded(s)) {
                // Waits a little more so that at least one frame runs on the loaded screen.
                Thread.sleep(120);
                return s;
            }
            Thread.sleep(40);
        }
        throw new AssertionError("no " + screenClass + ", current screen " + screen());
    }

    /**
     * The first of these fields that the screen has decides. A screen with neither counts as
     * loaded.
     */
    private static boolean loaded(Object s) {
        for (String name : new String[] {"loading", "introMode"}) {
            try {
                return !(Boolean) get(s, name);
            } catch (RuntimeException e) {
                // the screen has no such field
            }
        }
        return true;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Presses and releases a key, two frames apart, then waits two frames. */
    static void press(int keyCode) throws Exception {
        // 100 ms between press and release, so at least one frame sees the key held.
        display().keyPressed(keyCode);
        Thread.sleep(100);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Presses and releases a key between two frames. */
    static void tap(int keyCode) throws Exception {
        // Relies on the key latch: the next frame still sees the press.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(45);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(keyCode);
    }

    /** The saved record, as the game reads it back. */
    static byte[] record() {
        // The record of store 0; null if nothing has been saved yet.
        return canvas().readRecord(0);
    }

    /** The save as a new start reads it back from the record. */
    static GameData saved() {
        return new GameData(game());
    }

    /** Whether the tune plays: the clip of the sound player's first sound runs. */
    static boolean tunePlays() {
        return plays(canvas().currentScene);
    }

    static boolean plays(Scene scene) {
        // Sound 0 is the tune, and its slot is null when it is stopped.
        Object player = ((Object[]) get(scene, "players"))[0];
        return player != null && ((Clip) get(player, "clip")).isRunning();
    }

    /** First run: splash, language (English), sound off, main menu. */
    static void toMainMenu() throws Exception {
        waitFor("MenuScreen");
        press(SELECT);
        waitFor("OptionsScreen");
        press(RIGHT);
        press(SELECT);
        waitFor("MainMenu");
    }
}
