/*
 * Drives the game through the Phone helper as a player would: key presses move between screens,
 * and walk plans each route on the level's text file and taps it out. The tests run in name order
 * and share one emulator and one save, so each test starts on the screen the one before left and
 * counts on what it saved. Test a opens level 1, c and d collect its flags and open level 2, and e
 * reaches the bonus level. Results are read back from screen fields by name and from the stored
 * save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing levels from the keys, on a new save, and what the results hand on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Runs once, not before each test, which is why the tests must follow one another in name
     * order.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    /** Walks from the start through the given marks (flags, E) of the level's source, stepping on no other mark. */
    private static void walk(int level, String marks) throws Exception {
        // The rows are joined into one string, so a cell is row * w + col; this needs every row to
        // be as wide as the first.
        List<String> rows = Files.readAllLines(Paths.get("tools/packs/levels/level" + level + ".txt"));
        int w = rows.get(0).length();
        // The route is planned from the S cell, so the player must be standing there when walk is
        // called.
        int at = String.join("", rows).indexOf('S');
        // Each mark is a separate leg that starts where the last one ended: for "135E" the player
        // goes from S to flag 1, then 1 to 3, 3 to 5, and 5 to the exit.
        for (char mark : marks.toCharArray()) {
            int goal = String.join("", rows).indexOf(mark);
            // from holds, for each reached cell, the cell it was reached from; -1 marks an
            // unreached cell, and the start points to itself so the back-trace can stop there.
            int[] from = new int[w * rows.size()];
            java.util.Arrays.fill(from, -1);
            from[at] = at;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(at);
            // Breadth-first search runs until the goal is reached; if the goal cannot be reached,
            // the queue runs dry and remove throws, which fails the test.
            while (from[goal] < 0) {
                int p = queue.remove();
                // Neighbours are not range-checked, and p - 1 or p + 1 can cross a row end, so the
                // maze must be ringed by walls.
                for (int next : new int[] {p - w, p + w, p - 1, p + 1}) {
                    char c = rows.get(next / w).charAt(next % w);
                    // Walls always block. The exit blocks every leg but the last, so the level
                    // does not end early. A digit blocks unless it is one of the marks, so no
                    // other flag is picked up.
                    if (from[next] < 0 && c != '#' && (c != 'E' || mark == 'E') && (!Character.isDigit(c) || marks.indexOf(c) >= 0)) {
                        from[next] = p;
                        queue.add(next);
                    }
                }
            }
            List<Integer> steps = new ArrayList<>();
            // Follows from back to the start, inserting at the front so the steps run from the
            // first move to the goal.
            for (int p = goal; p != at; p = from[p])
                steps.add(0, p);
            Object play = Phone.screen();
            for (int p : steps) {
                // The index difference gives the key: -w is up, +w down, -1 left, and anything
                // else is +1, right.
                int d = p - from[p];
                Phone.tap(d == -w ? Phone.UP : d == w ? Phone.DOWN : d == -1 ? Phone.LEFT : Phone.RIGHT);
                // Waits up to 50 × 20 ms for the player to reach the cell, and stops at once if
                // the screen changes, as it does when the exit ends the level.
                for (int i = 0; i < 50 && Phone.screen() == play && Phone.getInt(play, "row") * w + Phone.getInt(play, "col") != p; i++)
                    Thread.sleep(20);
            }
            at = goal;
        }
    }

    /**
     * With the list as test a leaves it, one UP selects level 1.
     */
    private static void openLevelFromList(int ups) throws Exception {
        Phone.press(Phone.UP, ups);
        Phone.press(Phone.SELECT);
    }

    @Test
    public void a_levelZeroToItsExitOpensLevelOneAndAWallStopsThePlayer() throws Exception {
        // FIRE leaves the main menu for the level list, and SELECT opens the level that walk(0,
        // ...) then plays.
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainScreen");
        Phone.press(Phone.SELECT);
        Object play = Phone.waitFor("GameScreen");
        // The name says a wall stops the player; these asserts pin it to column 1, row 1 after UP
        // and LEFT, while RIGHT still moves it.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals(1, Phone.getInt(play, "col"));
        assertEquals(1, Phone.getInt(play, "row"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, Phone.getInt(play, "col"));
        // Puts the player back where it stood, since walk plans from the level file's S and not
        // from the player's live position.
        Phone.press(Phone.LEFT);
        walk(0, "E");
        Object list = Phone.waitFor("MainScreen");
        // Reaching the exit returns to the list with offset 4.
        assertEquals(4, Phone.getInt(list, "offset"));
        assertFalse(Phone.saved().isStageLocked(1));
        assertTrue(Phone.saved().isStageLocked(2));
    }

    @Test
    public void b_backLeavesALevelAndSavesNothing() throws Exception {
        // The record is compared as ISO-8859-1 text, which maps each byte to one char, so the
        // check is byte for byte with a readable message.
        byte[] before = Phone.record();
        openLevelFromList(1);
        Phone.waitFor("GameScreen");
        // Picks up flag 1 first, so the test shows that a found flag is not saved when BACK quits
        // the level.
        walk(1, "1");
        Phone.press(Phone.BACK);
        Phone.waitFor("MainScreen");
        assertEquals(new String(before, "ISO-8859-1"), new String(Phone.record(), "ISO-8859-1"));
    }

    @Test
    public void c_levelOneWithThreeFlagsShowsItsFiguresAndNoNext() throws Exception {
        openLevelFromList(1);
        Object play = Phone.waitFor("GameScreen");
        walk(1, "135E");
        Object result = Phone.waitFor("ResultScreen");
        assertEquals(1, Phone.getInt(result, "level"));
        // One flag is worth 100 here: three give 300, test d's two give 200 and test e's one gives
        // 100.
        assertEquals(300, Phone.getInt(result, "score"));
        int millis = Phone.getInt(result, "totalMillis");
        // The result's time must be positive and no more than the play screen's own millis.
        assertTrue("time of play " + millis, millis > 0 && millis <= Phone.getInt(play, "millis"));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.getInt(result, "confirmed"));
        assertEquals(3, Phone.getInt(result, "flagCount"));
        assertEquals(2, Phone.getInt(result, "mode"));
        GameData save = Phone.saved();
        // Flags are saved per level by number: 1, 3 and 5 are set, 2 and 4 are not, and three
        // flags leave level 2 locked.
        assertTrue(save.isStageFlag(1, 1) && save.isStageFlag(1, 3) && save.isStageFlag(1, 5));
        assertFalse(save.isStageFlag(1, 2) || save.isStageFlag(1, 4));
        assertTrue(save.isStageLocked(2));
        // Ends on selection 1, where test d's first FIRE plays level 1 again.
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.getInt(result, "selection"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt(result, "selection"));
    }

    @Test
    public void d_replayedWithTheOtherTwoAllFiveShowAndNextOpensLevelTwo() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitFor("GameScreen");
        walk(1, "24E");
        Object result = Phone.waitFor("ResultScreen");
        // The score counts only this run's two flags, while flagCount after confirming counts all
        // five saved; five unlock level 2 and set mode to 3.
        assertEquals(200, Phone.getInt(result, "score"));
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.getInt(result, "flagCount"));
        assertEquals(3, Phone.getInt(result, "mode"));
        assertFalse(Phone.saved().isStageLocked(2));
        // LEFT now reaches selection 2, and FIRE on it opens level 2.
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.getInt(result, "selection"));
        Phone.press(Phone.FIRE);
        Object play = Phone.waitFor("GameScreen");
        assertEquals(2, Phone.getInt(play, "level"));
    }

    @Test
    public void e_stageFiveFlagsOpenTheBonusLevelWhichEndsOnTheFinalText() throws Exception {
        // The first BACK leaves level 2's play screen for the list, and the second reaches the
        // main menu, focused on item 1.
        Phone.press(Phone.BACK);
        Phone.waitFor("MainScreen");
        Phone.press(Phone.BACK);
        Object menu = Phone.waitFor("MainMenu");
        assertEquals(1, Phone.getInt(menu, "focus"));
        // Sets all five flags of stage 5 directly on the game object; back on the main menu, the
        // focus has then moved to 0.
        Phone.game().updateStage(5, new boolean[] {true, true, true, true, true});
        Phone.press(Phone.FIRE);
        Phone.waitFor("MainScreen");
        Phone.press(Phone.BACK);
        menu = Phone.waitFor("MainMenu");
        assertEquals(0, Phone.getInt(menu, "focus"));
        // The record is taken after that update, so the later compare shows that finishing the
        // bonus level saves nothing.
        byte[] before = Phone.record();
        Phone.press(Phone.FIRE);
        Object play = Phone.waitFor("GameScreen");
        assertEquals(6, Phone.getInt(play, "level"));
        walk(6, "2E");
        Object result = Phone.waitFor("ResultScreen");
        assertTrue((Boolean) Phone.get(result, "isFinal"));
        assertEquals(100, Phone.getInt(result, "score"));
        Strings[] tables = (Strings[]) Phone.get(result, "strings");
        // The final result shows string 59 of the first string table in its text box.
        assertEquals(tables[0].getString(59), Phone.get(Phone.get(result, "textBox"), "text"));
        assertEquals(new String(before, "ISO-8859-1"), new String(Phone.record(), "ISO-8859-1"));
        // FIRE from the final result plays level 6 again.
        Phone.press(Phone.FIRE);
        play = Phone.waitFor("GameScreen");
        assertEquals(6, Phone.getInt(play, "level"));
    }
}
