/*
 * Checks single game classes inside the started emulator, each test standing alone. Pack headers
 * are fed hand-built bytes, while sprites, collision boxes and the sound are loaded by id from the
 * packs MakePacks writes. An id is the part number times 1024 plus the entry index, as MakePacks'
 * own comments show: 9216 is part 9 entry 0, and 8198 is part 8 entry 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the screens: pack headers, animation repeats, line breaking; on the emulator's platform. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the game loads nothing more while the language screen waits for a key
        Phone.waitFor("MenuScreen");
    }

    /**
     * Reads only the header: a size-width byte (0 for two-byte sizes, 1 for four), a short count,
     * the sizes, one type byte each, an int data length and then the data.
     */
    private static ResourcePack header(byte[] bytes) {
        ResourcePack pack = new ResourcePack();
        pack.multiPart = true;
        pack.readHeader(new DataInputStream(new ByteArrayInputStream(bytes)));
        return pack;
    }

    @Test
    public void packHeaderReadsTwoOrFourByteSizesAndDropsATruncatedOne() {
        // Two-byte sizes: count 2, sizes 3 and 2, types 0 and 0, data length 5, then five data
        // bytes.
        ResourcePack two = header(new byte[] {0, 0, 2, 0, 3, 0, 2, 0, 0, 0, 0, 0, 5, 1, 2, 3, 4, 5});
        assertArrayEquals(new int[] {3, 2}, two.sizes);
        assertEquals(5, two.packedData.length);
        byte[] big = new byte[12 + 65537];
        // Flag 1, count 1, size 0x00010001 = 65537, type 0, data length 65537; the data follows as
        // zero bytes.
        System.arraycopy(new byte[] {1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1}, 0, big, 0, 12);
        ResourcePack four = header(big);
        assertArrayEquals(new int[] {65537}, four.sizes);
        assertEquals(65537, four.packedData.length);
        // Four-byte sizes for two entries need eight bytes but only two remain, so no sizes are
        // kept.
        ResourcePack cut = header(new byte[] {1, 0, 2, 0, 0});
        assertNull(cut.sizes);
    }

    @Test
    public void animationRepeatsThenStopsLoopsForEverOrStandsStill() {
        // This is the first language's hint sheet and its frames: cell 0 loops frames 140 and 130
        // wide, cell 1 stands on frame 0, and cell 2 plays frames 90 and 40 wide once.
        SpriteSheet sheet = Resources.loadPack(9216);
        sheet.setParts(Resources.loadFrames(9221));
        Resources.releaseCache();
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.setEngine(sheet);
        sprite.setSequence(2); // two frames of 250 ms, played once
        // The preferred width comes from the sequence's current frame: 90 for cell 2 and 140 for
        // cell 0.
        assertEquals(90, sprite.getPrefWidth(0));
        // Both steps report true; after 400 ms the second 250 ms frame is showing, and once the
        // single play is over, advance returns false and that last frame stays.
        assertTrue(sprite.advance(200));
        assertTrue(sprite.advance(200));
        assertEquals(1, sprite.getFrameIndex());
        assertFalse(sprite.advance(200));
        assertFalse(sprite.advance(200));
        assertEquals(1, sprite.getFrameIndex());
        sprite.setSequence(0); // loops for ever
        assertEquals("sizes follow the sequence", 140, sprite.getPrefWidth(0));
        // A looping sequence keeps reporting true however long the step is.
        assertTrue(sprite.advance(10000));
        sprite.setSequence(1); // does not animate
        assertFalse(sprite.advance(10000));
        assertEquals(0, sprite.getFrameIndex());
    }

    /**
     * Lays text out in a box one pixel wider than widthOf in the bitmap font; lineBounds holds a
     * start and a length for each line.
     */
    private static String[] lines(String text, String widthOf) {
        BitmapFont font = new BitmapFont();
        Label label = new Label(Phone.canvas());
        label.layout(font, text, font.stringWidth(widthOf) + 1);
        short[] bounds = (short[]) Phone.get(label, "lineBounds");
        String[] out = new String[label.getLineCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = text.substring(bounds[2 * i], bounds[2 * i] + bounds[2 * i + 1]);
        return out;
    }

    /**
     * The timeout turns a layout that never finishes into a failure.
     */
    @Test(timeout = 10000)
    public void labelBreaksAtSpacesAndNewLinesAndCutsAWordLongerThanTheBox() {
        // The box fits "one two t" but not "three", so the break falls at the last space; a box
        // exactly as wide as "one two" plus one still fits that text.
        assertArrayEquals(new String[] {"one two", "three"}, lines("one two three", "one two t"));
        assertArrayEquals(new String[] {"one two", "three"}, lines("one two three", "one two"));
        // A newline forces a break even when everything fits, and a leading newline gives an empty
        // first line.
        assertArrayEquals(new String[] {"ab", "cd ef"}, lines("ab\ncd ef", "ab cd ef gh"));
        assertArrayEquals(new String[] {"", "ab"}, lines("\nab", "ab cd"));
        // A word wider than the box is cut after the last letter that fits, or after a hyphen when
        // there is one.
        assertArrayEquals(new String[] {"abcde", "fghij"}, lines("abcdefghij", "abcde"));
        assertArrayEquals(new String[] {"well-", "known"}, lines("well-known", "well-kn"));
        assertArrayEquals("a box narrower than a letter", new String[] {"a", "b"}, lines("ab", ""));
    }

    @Test
    public void collisionBoxesAreCollectedWhateverTheirCount() {
        // Frame 13 of the shared menu sheet has two boxes and frame 9 has three; 8194 is the
        // soft-key bar.
        SpriteSheet menu = Resources.loadPack(8198);
        SpriteSheet keys = Resources.loadPack(8194);
        Resources.releaseCache();
        FrameRef two = menu.getFrame(13), three = menu.getFrame(9);
        // Each frame overlaps itself, while the three-box frame moved 1000 away misses the two-box
        // one.
        assertTrue(two.overlaps(0, 0, 0, -1, two, 0, 0, 0, -1));
        assertTrue(three.overlaps(0, 0, 0, -1, three, 0, 0, 0, -1));
        assertFalse(three.overlaps(0, 0, 0, -1, two, 0, 1000, 0, -1));
        AnimatedSprite key = new AnimatedSprite();
        key.setEngine(keys);
        key.setSequence(0);
        key.setX(5);
        key.setY(7);
        SpriteRect box = new SpriteRect();
        // Soft-key cell 0 shows frame 0, whose 72 × 21 box starts at the reference point, so the
        // bounds are the sprite's position with that size.
        assertTrue(key.getBounds(box));
        assertEquals("x,y:5,7, WxH:72,21", box.toString());
    }

    @Test
    public void aSoundThatCameToItsEndPlaysAgain() throws Exception {
        Scene scene = new Scene(1);
        // Part 11 entry 0 is the tune.
        scene.setSound(0, 11264, 1, 0);
        scene.play(0, 0);
        Object[] players = (Object[]) Phone.get(scene, "players");
        // Waits up to 10 s for the first play to end, which shows as its player slot being
        // cleared.
        for (int i = 0; i < 200 && players[0] != null; i++)
            Thread.sleep(50);
        scene.play(0, 0);
        boolean again = false;
        // Then polls for up to 1 s to see that the second play call sounds again.
        for (int i = 0; i < 50 && !again; i++) {
            Thread.sleep(20);
            again = Phone.plays(scene);
        }
        assertTrue("played again", again);
        scene.stop(0);
    }
}
