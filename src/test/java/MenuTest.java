/*
 * Drives the menus of one running MIDlet with key presses, in name order. Each test starts on the
 * screen the previous one left, so the first-run setup must come first, and the last test ends by
 * quitting and restarting. Screens are found by class name and read through their private fields.
 * The save is checked by reading the record back as a new start would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** The menu screens, one after another on one running MIDlet, from the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Text of the main menu's focused entry, looked up in the table of its current language.
     */
    private static String shown(Object mainMenu) {
        Strings[] tables = (Strings[]) Phone.get(mainMenu, "texts");
        int[] ids = (int[]) Phone.get(mainMenu, "entryTextIds");
        return tables[Phone.getInt(mainMenu, "langIndex")].getString(ids[Phone.getInt(mainMenu, "focus")]);
    }

    @Test
    public void a_firstRunLanguageThenSoundThenMainMenu() throws Exception {
        Object language = Phone.waitFor("MenuScreen");
        // On first run nothing plays until sound has been chosen.
        assertFalse("no tune before the sound is chosen", Phone.tunePlays());
        // BACK on the first-run language screen leaves that screen in place.
        Phone.press(Phone.BACK);
        assertSame(language, Phone.screen());
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.LEFT);
        // From entry 0, three rights and one left land on entry 2, which is then saved as the
        // language.
        assertEquals(2, Phone.getInt(language, "selected"));
        Phone.press(Phone.SELECT);
        Object sound = Phone.waitFor("OptionsScreen");
        assertEquals(2, Phone.saved().language);
        assertEquals(2, Phone.getInt(sound, "lang"));
        Phone.press(Phone.BACK);
        assertSame(sound, Phone.screen());
        // RIGHT then FIRE picks sound off, so music is saved as off and the tune stays silent.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainMenu");
        assertFalse(Phone.saved().music);
        assertFalse(Phone.tunePlays());
    }

    @Test
    public void b_mainMenuWalksItsEntriesAndShowsTheBonusOnlyWithStageFiveFlags() throws Exception {
        Object menu = Phone.waitFor("MainMenu");
        // In language 2 the first entry reads Jouer.
        assertEquals("Jouer", shown(menu));
        Phone.press(Phone.LEFT);
        assertEquals(1, Phone.getInt(menu, "focus"));
        // LEFT from entry 0 is expected to focus 1, and five rights to end on 5, the last entry.
        Phone.press(Phone.RIGHT, 5);
        assertEquals(5, Phone.getInt(menu, "focus"));
        assertEquals("Quitter", shown(menu));
        Phone.press(Phone.LEFT, 2);
        assertEquals("Aide", shown(menu));

        // With all five flags of stage 5 set, leaving help must rebuild the menu with the bonus
        // entry first.
        Phone.game().updateStage(5, new boolean[] {true, true, true, true, true});
        Phone.press(Phone.FIRE);
        // FIRE on help keeps the main menu current until its closing animation has ended.
        assertSame("the closing animation plays first", menu, Phone.screen());
        Phone.waitFor("IntroScreen2");
        Phone.press(Phone.FIRE);
        menu = Phone.waitFor("MainMenu");
        assertEquals(0, Phone.getInt(menu, "focus"));
        assertEquals("Niveau bonus", shown(menu));
    }

    @Test
    public void c_settingsOpenSoundAndLanguageAndTheNewLanguageHolds() throws Exception {
        // Entry 2 opens settings; its second item opens the language screen, marked as not coming
        // from the splash.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Object settings = Phone.waitFor("MainMenuScreen");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Object language = Phone.waitFor("MenuScreen");
        assertFalse((Boolean) Phone.get(language, "fromSplash"));
        Phone.press(Phone.BACK);
        Phone.waitFor("MainMenuScreen");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("MenuScreen");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Object menu = Phone.waitFor("MainMenu");
        // Choosing entry 1 saves language 1, whose bonus entry reads Nivel bonus.
        assertEquals(1, Phone.saved().language);
        assertEquals("Nivel bonus", shown(menu));

        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainMenuScreen");
        Phone.press(Phone.SELECT);
        Phone.waitFor("OptionsScreen");
        Phone.press(Phone.BACK);
        settings = Phone.waitFor("MainMenuScreen");
        // Back from the sound options, settings still reports language 1.
        assertEquals(1, Phone.getInt(settings, "language"));
        Phone.press(Phone.BACK);
        Phone.waitFor("MainMenu");
    }

    @Test
    public void d_helpWrapsItsTextInItsBox() throws Exception {
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE);
        Object help = Phone.waitFor("IntroScreen2");
        Label label = (Label) Phone.get(help, "label");
        Strings[] tables = (Strings[]) Phone.get(help, "texts");
        // The help text is string 72 of language 1, wrapped to more than three lines that still
        // fit within the first tile's height.
        assertEquals(tables[1].getString(72), Phone.get(label, "text"));
        assertTrue(label.getLineCount() > 3);
        SpriteRect box = ((SpriteRect[]) Phone.get(help, "tiles"))[0];
        assertTrue(label.getLineCount() * label.getLineHeight() < box.height);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainMenu");
    }

    @Test
    public void e_aboutShowsNameVersionAndText() throws Exception {
        Phone.press(Phone.RIGHT, 4);
        Phone.press(Phone.FIRE);
        Object about = Phone.waitFor("ResultScreen2");
        Strings[] tables = (Strings[]) Phone.get(about, "strings");
        // About reads string 0 as the game's name and shows string 30 as its text.
        assertEquals("Labirintul steagurilor", tables[1].getString(0));
        assertEquals(tables[1].getString(30), Phone.get(Phone.get(about, "textLabel"), "text"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainMenu");
    }

    @Test
    public void f_levelListOpensLevelZeroAloneOnANewSave() throws Exception {
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Object list = Phone.waitFor("MainScreen");
        // On a new save the list opens at offset 5 and UP cannot move above level 0. SELECT opens
        // level 0, and BACK from it returns to the list.
        assertEquals(5, Phone.getInt(list, "offset"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.getInt(list, "selected"));
        Phone.press(Phone.BACK);
        Phone.waitFor("MainMenu");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainScreen");
        Phone.press(Phone.SELECT);
        Object level = Phone.waitFor("GameScreen");
        assertEquals(0, Phone.getInt(level, "level"));
        Phone.press(Phone.BACK);
        Phone.waitFor("MainScreen");
        Phone.press(Phone.BACK);
        Phone.waitFor("MainMenu");
    }

    @Test
    public void g_soundOnThenExitThenTheNextStartReadsTheRecord() throws Exception {
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainMenuScreen");
        Phone.press(Phone.SELECT);
        Phone.waitFor("OptionsScreen");
        Phone.press(Phone.SELECT);
        Object menu = Phone.waitFor("MainMenu");
        // SELECT on the sound options turns music on: it is saved, flagged on the menu and
        // playing.
        assertTrue(Phone.saved().music);
        assertTrue((Boolean) Phone.get(menu, "musicOn"));
        assertTrue("sound on: the tune plays", Phone.tunePlays());
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.RIGHT, 2);
            Phone.press(Phone.FIRE);
            Phone.waitFor("MainMenuScreen");
            Phone.press(Phone.SELECT);
            Phone.waitFor("OptionsScreen");
            Phone.press(i == 0 ? Phone.RIGHT : Phone.LEFT);
            Phone.press(Phone.SELECT);
            menu = Phone.waitFor("MainMenu");
            // The first pass picks off and the tune stops; the second picks on and it plays again.
            assertEquals("off stops the tune, on plays it again", i == 1, Phone.tunePlays());
        }

        Object canvas = Phone.canvas();
        // Entry 5 quits: the loop stops and the canvas is no longer current.
        Phone.press(Phone.RIGHT, 5);
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        assertFalse((Boolean) Phone.get(canvas, "running"));
        assertNotSame(canvas, Display.getDisplay(Phone.midlet()).getCurrent());

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.waitFor("IntroScreen");
        assertEquals(1, Phone.game().language);
        assertTrue(Phone.game().music);
        Object language = Phone.waitFor("MenuScreen");
        assertEquals(1, Phone.getInt(language, "language"));
    }
}
