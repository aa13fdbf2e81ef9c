/*
 * Drives the real MIDlet in an emulator. The tests run in name order because they share one
 * running game: the splash must still be current for the first, the menu comes next, then the save
 * is written and read back, and the last goes to the main menu and hides and shows the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The loop, the keys and the record, on the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameworkTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_loopUpdatesTheSplashThenLeavesIt() throws Exception {
        Object intro = Phone.screen();
        assertEquals("IntroScreen", intro.getClass().getName());
        // After 1.5 s the splash timer must have advanced but still be under 3000, before the menu
        // appears.
        Thread.sleep(1500);
        int timer = Phone.getInt(intro, "timer");
        assertTrue("splash timer runs: " + timer, timer > 0 && timer < 3000);
        Phone.waitFor("MenuScreen");
    }

    @Test
    public void b_keyReachesTheScreenPressedThenReleased() throws Exception {
        Object menu = Phone.waitFor("MenuScreen");
        Phone.display().keyPressed(Phone.RIGHT);
        Thread.sleep(200);
        // Held across frames, the key has moved the selection once and still reads as held.
        assertEquals(1, Phone.getInt(menu, "selected"));
        assertTrue((Boolean) Phone.get(menu, "keyHeld"));
        Phone.display().keyReleased(Phone.RIGHT);
        Thread.sleep(200);
        assertFalse((Boolean) Phone.get(menu, "keyHeld"));
        // a press and a release between two frames still count
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.display().keyReleased(Phone.RIGHT);
        Thread.sleep(200);
        // Pressed and released with no frame in between, the press is still latched, so the
        // selection reaches 2 and nothing is held.
        assertEquals(2, Phone.getInt(menu, "selected"));
        assertFalse((Boolean) Phone.get(menu, "keyHeld"));
    }

    @Test
    public void c_recordIsWrittenAndReadBack() throws Exception {
        ScreenManager game = Phone.game();
        game.save.setLanguage(4);
        game.save.setMusic(true);
        game.save.updateStage(2, new boolean[] {true, false, true, false, false});
        byte[] rec = Phone.record();
        // The record is 60 bytes. Stage flags read back numbered from 1, so array index 0 is flag
        // 1.
        assertEquals(60, rec.length);
        GameData read = new GameData(game);
        assertEquals(4, read.language);
        assertTrue(read.music);
        assertTrue(read.isStageFlag(2, 1));
        assertFalse(read.isStageFlag(2, 2));
        assertTrue(read.isStageFlag(2, 3));
        assertFalse(read.isStageFlag(3, 1));
    }

    @Test
    public void d_hiddenThenShownTheSameScreenGoesOnAndSoundOffStartsNothing() throws Exception {
        Phone.toMainMenu();
        Object menu = Phone.screen();
        GameMidlet canvas = Phone.canvas();
        Display display = Display.getDisplay(Phone.midlet());
        // Showing a Form hides the canvas, and showing the canvas again triggers the shown-again
        // event. The same screen must carry on, and with sound off no tune may start.
        display.setCurrent(new Form("call"));
        Thread.sleep(200);
        assertFalse(canvas.isShown());
        display.setCurrent(canvas);
        Thread.sleep(200);
        assertTrue(canvas.isShown());
        assertSame(menu, Phone.screen());
        assertFalse(Phone.tunePlays());
        Phone.press(Phone.LEFT);
        assertEquals(1, Phone.getInt(menu, "focus"));
    }
}
