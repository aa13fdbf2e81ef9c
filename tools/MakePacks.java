/*
 * Writes the game's resource packs from a source folder. Each part method fills a sorted map from
 * entry index to bytes, and write lays that map out as one pack file with a size table followed by
 * the entries back to back. Parts collects coloured boxes and turns them into one stacked PNG,
 * plus the frames entry that locates each box in it. Sheet collects sheet frames, collision boxes
 * and animation cells, and encodes them column by column. put stores the entries of one sprite at
 * chosen indexes.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Build tool: writes the resource packs /RP<n>.rp that the game loads, in the
 * formats that ResourcePack, Resources, SpriteSheet and Strings read. The
 * art is placeholder boxes in flat colours, the layouts
 * are the numbers below, the texts and mazes come from the source folder.
 *
 * java tools/MakePacks.java tools/packs target/classes
 */
public class MakePacks {

    // placeholder colours, one a role
    static final int PANEL = 0xE8DFC4, HEADER = 0xC9D8E8, FOOTER = 0xD8E8C9, BUTTON = 0xB8D4F0,
            SELECTED = 0xFFD860, ARROW = 0xF07840, DECOR = 0x7FA8D0, ICON_SELECTED = 0xFFD860,
            ICON_OPEN = 0xA8D8F0, ICON_LOCKED = 0xA0A0A0, FLAG_FOUND = 0xF04040, FLAG_MISSING = 0xD0C8C0,
            SOFTKEY = 0xE0E0E0, HINT = 0xF8F0A0, LOADING = 0xF0F0F0, SPLASH = 0x4080C0,
            FLOOR = 0xF0EAD8, WALL = 0x505860, EXIT = 0x60C060, PLAYER = 0x3050D0;

    /**
     * The source folder, set by main before any part method reads strings or levels.
     */
    static File src;

    public static void main(String[] args) throws Exception {
        src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        write(out, 1, splash());
        write(out, 2, strings());
        write(out, 8, menus());
        write(out, 9, hints());
        write(out, 10, loading());
        write(out, 11, music());
        write(out, 12, levels());
    }

    /**
     * Indexes run from 0 to the highest key, so a gap is written with size 0 and no data: loading
     * puts entries 3 and 4 only, which gives sizes 0, 0, 0 and then theirs. The map must not be
     * empty, since lastKey throws on an empty map.
     */
    static void write(File dir, int part, TreeMap<Integer, byte[]> entries) throws IOException {
        int n = entries.lastKey() + 1;
        // Entry bytes are gathered here first, because the data length is written after the size
        // table.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "RP" + part + ".rp")));
        out.write(1); // 4-byte sizes
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            byte[] e = entries.get(i);
            out.writeInt(e == null ? 0 : e.length);
            if (e != null)
                data.write(e);
        }
        out.write(new byte[n]); // types
        out.writeInt(data.size());
        data.writeTo(out);
        out.close();
    }

    // ---- pictures and frames (Resources.decodeFrames) ----

    /** The Frame pictures of one frames entry, cut from one image of stacked boxes. */
    static class Parts {
        /**
         * The index in this list is the part number that sheet frames refer to; x and y are
         * offsets from the reference point.
         */
        List<int[]> list = new ArrayList<>(); // x, y, w, h, colour

        int add(int x, int y, int w, int h, int colour) {
            list.add(new int[] {x, y, w, h, colour});
            return list.size() - 1;
        }

        /** Centred on the reference point. */
        int box(int w, int h, int colour) {
            return add(-w / 2, -h / 2, w, h, colour);
        }

        /**
         * Stacks every box down the left edge in order: the width is the widest box, the height is
         * the sum of heights, and each box is filled with its colour and outlined in a darker
         * shade. The level list's boxes 36 and 230 high give a 240 × 266 PNG. The width starts at
         * 1 and the height is raised to 1, so an empty list still makes an image.
         */
        byte[] image() throws IOException {
            int w = 1, h = 0;
            for (int[] p : list) {
                w = Math.max(w, p[2]);
                h += p[3];
            }
            BufferedImage img = new BufferedImage(w, Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            int y = 0;
            for (int[] p : list) {
                g.setColor(new Color(p[4]));
                g.fillRect(0, y, p[2], p[3]);
                g.setColor(new Color(p[4]).darker());
                g.drawRect(0, y, p[2] - 1, p[3] - 1);
                y += p[3];
            }
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        }

        /**
         * After the image index and a zero byte comes the byte length of what follows: two shorts
         * plus ten columns of two bytes per box, so 4 + 20n, which is 44 for two boxes.
         */
        byte[] frames(int imageIndex) throws IOException {
            int n = list.size();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeShort(imageIndex);
            out.write(0);
            out.writeShort(4 + 20 * n);
            out.writeShort(0); // every column present, 2 bytes wide
            out.writeShort(n);
            // Columns 0 and 1 hold the draw offset, 3 the box's top in the stacked image, and 4
            // and 5 its size; columns 2 and 6 to 9 stay zero.
            int[][] cols = new int[10][n];
            // y follows the same stacking as image, so the two must keep the boxes in the same
            // order.
            int y = 0;
            for (int i = 0; i < n; i++) {
                int[] p = list.get(i);
                cols[0][i] = p[0];
                cols[1][i] = p[1];
                cols[3][i] = y;
                cols[4][i] = p[2];
                cols[5][i] = p[3];
                y += p[3];
            }
            for (int[] col : cols)
                for (int v : col)
                    out.writeShort(v);
            return b.toByteArray();
        }
    }

    // ---- sprite sheets (SpriteSheet.load) ----

    static class Sheet {
        /**
         * A cell is one animation: its repeat, then for each step a sheet frame and an index into
         * durations.
         */
        List<int[]> cells = new ArrayList<>();      // repeat, then (sheet frame, duration) pairs
        List<List<int[]>> frames = new ArrayList<>(); // parts: index, dx, dy
        /**
         * Collision boxes per sheet frame, kept the same length as frames so a frame number
         * indexes both.
         */
        List<List<int[]>> boxes = new ArrayList<>();  // x, y, w, h, type
        /**
         * Distinct millisecond values in first-use order, shared by all cells.
         */
        List<Integer> durations = new ArrayList<>();

        /** A new sheet frame drawing the given parts at the reference point. */
        int frame(int... parts) {
            // Each part is placed with zero offset, so it draws where its Parts box says.
            List<int[]> p = new ArrayList<>();
            for (int part : parts)
                p.add(new int[] {part, 0, 0});
            frames.add(p);
            // Every frame gets a box list, even an empty one, so frame and box numbers stay
            // aligned.
            boxes.add(new ArrayList<>());
            return frames.size() - 1;
        }

        /** Sheet frames up to index, with no parts. */
        void emptyTo(int index) {
            // Pads with frames that draw nothing so that the next frame gets the number index; it
            // adds nothing when there are already that many frames.
            while (frames.size() < index)
                frame();
        }

        Sheet box(int frame, int x, int y, int w, int h, int type) {
            boxes.get(frame).add(new int[] {x, y, w, h, type});
            return this;
        }

        /** A cell: repeat (-1 for ever, 0 still, n times), then sheet frame and its ms, pair by pair. */
        void cell(int repeat, int... frameAndMillis) {
            // Durations are stored as indexes into the shared list: in the hint sheet, 400 becomes
            // index 0, and 250, first met in the third cell, becomes index 1.
            int[] c = new int[frameAndMillis.length + 1];
            c[0] = repeat;
            for (int i = 0; i < frameAndMillis.length; i += 2) {
                c[1 + i] = frameAndMillis[i];
                int d = durations.indexOf(frameAndMillis[i + 1]);
                if (d < 0) {
                    durations.add(frameAndMillis[i + 1]);
                    d = durations.size() - 1;
                }
                c[2 + i] = d;
            }
            cells.add(c);
        }

        /**
         * Written in column order: cell count, steps per cell, repeats, duration indexes, frame
         * indexes and two zero columns; then frame count, part counts, transforms, part numbers
         * and offsets; then box counts and the five box columns; and last the duration table.
         */
        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.write(0);
            out.writeShort(cells.size());
            for (int[] c : cells)
                count(out, (c.length - 1) / 2);
            for (int[] c : cells)
                signed(out, c[0]);
            for (int[] c : cells)
                for (int i = 2; i < c.length; i += 2)
                    count(out, c[i]);
            for (int[] c : cells)
                for (int i = 1; i < c.length; i += 2)
                    count(out, c[i]);
            for (int pass = 0; pass < 2; pass++)
                for (int[] c : cells)
                    for (int i = 1; i < c.length; i += 2)
                        signed(out, 0);
            out.writeShort(frames.size());
            List<int[]> all = new ArrayList<>();
            for (List<int[]> f : frames) {
                count(out, f.size());
                all.addAll(f);
            }
            // One zero transform count for every four parts, rounded up: five parts give (5 + 3) /
            // 4 = 2.
            for (int i = 0; i < (all.size() + 3) / 4; i++)
                count(out, 0); // no transforms
            for (int[] p : all)
                count(out, p[0]);
            for (int[] p : all)
                signed(out, p[1]);
            for (int[] p : all)
                signed(out, p[2]);
            List<int[]> quads = new ArrayList<>();
            for (List<int[]> q : boxes) {
                count(out, q.size());
                quads.addAll(q);
            }
            // x and y may be negative and so use signed; width, height and type use count.
            for (int k = 0; k < 5; k++)
                for (int[] q : quads) {
                    if (k < 2)
                        signed(out, q[k]);
                    else
                        count(out, q[k]);
                }
            out.writeShort(durations.size());
            for (int d : durations)
                count(out, d);
            return b.toByteArray();
        }

        /**
         * Values below 255 take one byte; 255 escapes a following short, so 255 itself and 400
         * take three bytes: 255, 1, 144.
         */
        static void count(DataOutputStream out, int v) throws IOException {
            if (v < 255) {
                out.write(v);
            } else {
                out.write(255);
                out.writeShort(v);
            }
        }

        /**
         * Values from -127 to 127 take one byte; -128 escapes a following short, so -128 itself
         * and -200 take three bytes.
         */
        static void signed(DataOutputStream out, int v) throws IOException {
            if (v > -128 && v < 128) {
                out.write(v);
            } else {
                out.write(-128);
                out.writeShort(v);
            }
        }
    }

    /** Puts a sheet, its frames entry and their image at the given indexes. */
    static void put(TreeMap<Integer, byte[]> e, int sheetIndex, Sheet sheet, int framesIndex, Parts parts, int imageIndex)
            throws IOException {
        // A null sheet stores only the frames and the image, as loading does.
        if (sheet != null)
            e.put(sheetIndex, sheet.bytes());
        e.put(framesIndex, parts.frames(imageIndex));
        e.put(imageIndex, parts.image());
    }

    // ---- part 1: the splash ----

    static TreeMap<Integer, byte[]> splash() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        Parts p = new Parts();
        Sheet s = new Sheet();
        // Both boxes have their top left on the reference point.
        s.frame(p.add(0, 0, 120, 80, SPLASH));
        s.frame(p.add(0, 0, 120, 80, HEADER));
        // Cell 0 shows frame 0 and then frame 1 for 400 ms each, played once; cell 1 stands on
        // frame 1.
        s.cell(1, 0, 400, 1, 400);
        s.cell(0, 1, 400);
        put(e, 0, s, 1, p, 2);
        return e;
    }

    // ---- part 2: the string tables ----

    static TreeMap<Integer, byte[]> strings() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        // Each language file becomes the entry at its position in this array.
        String[] langs = {"en", "ro", "fr", "de", "es"};
        for (int i = 0; i < langs.length; i++) {
            TreeMap<Integer, String> texts = new TreeMap<>();
            for (String line : Files.readAllLines(new File(src, "strings/" + langs[i] + ".txt").toPath(), StandardCharsets.UTF_8)) {
                // Lines have the form id=text; lines starting with # and lines with no = are
                // skipped, a written \n becomes a newline, and a repeated id keeps its last text.
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0)
                    continue;
                texts.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1).replace("\\n", "\n"));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Every id from 0 to the highest is written as UTF-8 followed by a zero byte, empty
            // for a missing id, so the nth zero-ended string is id n; a file with no entries makes
            // lastKey throw.
            for (int id = 0; id <= texts.lastKey(); id++) {
                b.write(texts.getOrDefault(id, "").getBytes(StandardCharsets.UTF_8));
                b.write(0);
            }
            e.put(i, b.toByteArray());
        }
        return e;
    }

    // ---- part 8: the menu screens ----

    static TreeMap<Integer, byte[]> menus() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        for (int i = 12; i <= 15; i++)
            e.put(i, new byte[0]); // fonts 8204..8207: the device font draws

        // 8192 / 8201: level list
        Parts p = new Parts();
        Sheet s = new Sheet();
        // Frame numbers follow call order: 0 is the header, 1 the panel, 2 draws nothing, and 3 is
        // the decoration that the only cell stands on.
        s.frame(p.add(-120, 0, 240, 36, HEADER));
        s.frame(p.box(228, 230, PANEL));
        s.frame();
        s.frame(p.add(-40, 10, 80, 8, DECOR));
        s.cell(0, 3, 500);
        for (int i = 0; i < 6; i++)
            s.box(1, -100, 75 - i * 36, 60, 30, 0);
        s.box(1, -20, -60, 110, 40, 0).box(1, -20, 0, 110, 40, 0);
        put(e, 0, s, 9, p, 22);

        // 8193 / 8202: level icons, selected, unselected, locked
        p = new Parts();
        s = new Sheet();
        int[] colours = {ICON_SELECTED, ICON_OPEN, ICON_LOCKED};
        // Frames 0 to 5 use the selected colour, 6 to 11 open and 12 to 16 locked; this sheet has
        // no cells.
        for (int k = 0; k < 17; k++)
            s.frame(p.add(-30, 0, 60, 30, colours[k < 6 ? 0 : k < 12 ? 1 : 2]));
        put(e, 1, s, 10, p, 23);

        // 8194 / 8203: soft-key bar
        p = new Parts();
        s = new Sheet();
        // Frame 0 extends right from the reference point and frame 1 ends on it, each with a
        // matching box; cells 0 and 1 stand on them.
        s.frame(p.add(0, 0, 72, 21, SOFTKEY));
        s.frame(p.add(-72, 0, 72, 21, SOFTKEY));
        s.box(0, 0, 0, 72, 21, 0).box(1, -72, 0, 72, 21, 0);
        s.cell(0, 0, 500);
        s.cell(0, 1, 500);
        put(e, 2, s, 11, p, 24);

        // 8196 / 8209: flags, not found (5..9) and found (10..14)
        p = new Parts();
        s = new Sheet();
        // Frames 0 to 4 stay empty so that the flags start at frame 5.
        s.emptyTo(5);
        for (int k = 0; k < 10; k++)
            s.frame(p.box(20, 20, k < 5 ? FLAG_MISSING : FLAG_FOUND));
        put(e, 4, s, 17, p, 25);

        // 8197 / 8210: main menu
        p = new Parts();
        s = new Sheet();
        s.frame(p.add(-120, 0, 240, 36, HEADER));
        s.frame(p.box(228, 230, PANEL));
        s.box(1, -110, -110, 220, 220, 0).box(1, -100, -100, 40, 30, 0).box(1, 60, -100, 40, 30, 0);
        s.frame(p.add(-120, -48, 240, 48, FOOTER));
        s.box(2, -70, -40, 140, 30, 0).box(2, -104, -40, 20, 30, 0).box(2, 84, -40, 20, 30, 0);
        s.frame(p.add(-40, 10, 80, 8, DECOR));
        // Pads frames 4 to 8 so that the two 36 × 24 decorations become frames 9 and 10.
        s.emptyTo(9);
        s.frame(p.box(36, 24, DECOR));
        s.frame(p.box(36, 24, DECOR));
        s.cell(0, 3, 500);
        put(e, 5, s, 18, p, 26);

        // 8198 / 8211: shared by the menu screens
        p = new Parts();
        s = new Sheet();
        s.frame(p.add(-120, 0, 240, 36, HEADER));
        s.frame(p.box(228, 230, PANEL));
        s.frame();
        s.box(2, -50, -40, 100, 30, 0).box(2, -116, -40, 104, 30, 0).box(2, 12, -40, 104, 30, 0);
        s.frame(p.add(-40, 10, 80, 8, DECOR));
        s.frame(p.add(-6, 0, 12, 14, ARROW));
        s.frame(p.add(-6, 0, 12, 14, ARROW));
        // Frames 6 to 8 stay empty; frames 9 to 13 draw nothing and carry only boxes, three on 9
        // and two on 13.
        s.emptyTo(9);
        s.frame(); // 9: result figures and comment
        s.box(9, -108, -100, 100, 40, 0).box(9, 8, -100, 100, 40, 0).box(9, -100, -40, 200, 120, 0);
        s.frame(); // 10: flag message and the five flags
        s.box(10, -100, -100, 200, 80, 0);
        // Five 40 × 40 flag boxes side by side from x -100.
        for (int i = 0; i < 5; i++)
            s.box(10, -100 + i * 40, 20, 40, 40, 0);
        s.frame(); // 11: settings and sound screens
        s.box(11, -100, -100, 200, 30, 1)
                .box(11, -95, -20, 80, 30, 0).box(11, 15, -20, 80, 30, 0)
                .box(11, -110, -20, 12, 30, 2).box(11, 0, -20, 12, 30, 2)
                .box(11, -12, -20, 12, 30, 3).box(11, 98, -20, 12, 30, 3);
        s.frame(); // 12: language screen
        s.box(12, -100, -100, 200, 30, 1);
        // Five rows at y -60, -28, 4, 36 and 68, each with a 140-wide type 0 box at -70 and
        // 12-wide type 2 and type 3 boxes at -96 and 84.
        for (int type : new int[] {0, 2, 3})
            for (int i = 0; i < 5; i++)
                s.box(12, type == 0 ? -70 : type == 2 ? -96 : 84, -60 + i * 32, type == 0 ? 140 : 12, 28, type);
        s.frame(); // 13: help and about
        s.box(13, -104, -76, 208, 180, 0).box(13, -100, -104, 200, 26, 1);
        // Three still cells, on frames 3, 4 and 5.
        s.cell(0, 3, 500);
        s.cell(0, 4, 500);
        s.cell(0, 5, 500);
        put(e, 6, s, 19, p, 27);

        // 8199 / 8212: buttons and their icons
        p = new Parts();
        s = new Sheet();
        // Frames 0 to 2 are empty and frame 3 holds only two boxes, so the buttons start at frame
        // 4; there are no cells.
        s.emptyTo(3);
        s.frame();
        s.box(3, -46, -8, 16, 16, 0).box(3, 30, -8, 16, 16, 0);
        s.frame(p.box(100, 28, SELECTED));
        s.frame(p.box(100, 28, BUTTON));
        s.frame(p.box(100, 28, SELECTED));
        s.frame(p.box(16, 16, EXIT));
        s.frame(p.box(16, 16, BUTTON));
        s.frame(p.box(16, 16, DECOR));
        put(e, 7, s, 20, p, 28);

        // 8200 / 8213: arrows; cell 5 right, cell 7 left
        p = new Parts();
        s = new Sheet();
        s.frame(p.box(12, 16, ARROW));
        s.frame(p.box(12, 16, ARROW));
        // Eight still cells, all on frame 0 except cell 7, which is on frame 1.
        for (int c = 0; c < 8; c++)
            s.cell(0, c == 7 ? 1 : 0, 500);
        put(e, 8, s, 21, p, 29);
        return e;
    }

    // ---- part 9: the main menu's hint sprite, one a language ----

    static TreeMap<Integer, byte[]> hints() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        // Each language gets its own sheet, frames and image, at entries 0 to 4, 5 to 9 and 10 to
        // 14.
        for (int lang = 0; lang < 5; lang++) {
            Parts p = new Parts();
            Sheet s = new Sheet();
            s.frame(p.box(140, 60, HINT));
            s.frame(p.box(130, 54, HINT));
            s.frame(p.box(90, 40, HINT));
            s.frame(p.box(40, 18, HINT));
            // Cell 0 loops frames 0 and 1, cell 1 stands on frame 0, and cell 2 plays frames 2 and
            // 3 once; RulesTest's animation checks rely on these.
            s.cell(-1, 0, 400, 1, 400);
            s.cell(0, 0, 400);
            s.cell(1, 2, 250, 3, 250);
            put(e, lang, s, 5 + lang, p, 10 + lang);
        }
        return e;
    }

    // ---- part 10: the loading picture ----

    static TreeMap<Integer, byte[]> loading() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        Parts p = new Parts();
        p.box(60, 12, LOADING);
        // Only frames 3 and image 4 are stored; indexes 0 to 2 are written with size 0.
        put(e, 0, null, 3, p, 4);
        return e;
    }

    // ---- part 11: the tune, a short WAV loop (8 kHz, 8-bit mono) ----

    static TreeMap<Integer, byte[]> music() throws IOException {
        int rate = 8000;
        double[] notes = {262, 330, 392, 523, 392, 330};
        // Six notes of a quarter second each make 6 × 8000 / 4 = 12000 samples, and i * 4 / rate
        // picks the note, so sample 2000 starts the second note.
        byte[] pcm = new byte[notes.length * rate / 4];
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * notes[i * 4 / rate] * i / rate));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence
        // reverseBytes; the RIFF size is the 44-byte header less 8, plus the samples.
        out.writeInt(Integer.reverseBytes(36 + pcm.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(rate));
        // For one channel of one byte, the byte rate equals the sample rate and each block is one
        // byte.
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(pcm.length));
        out.write(pcm);
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        e.put(0, b.toByteArray());
        return e;
    }

    // ---- part 12: the levels, their tiles, flags and player ----

    static TreeMap<Integer, byte[]> levels() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        // The level texts are copied unchanged into entries 0 to 6.
        for (int i = 0; i < 7; i++)
            e.put(i, Files.readAllBytes(new File(src, "levels/level" + i + ".txt").toPath()));
        Parts p = new Parts();
        // Both offsets centre the box in a 16-pixel tile: 3 + 10 + 3 and 2 + 12 + 2.
        int flag = p.add(3, 3, 10, 10, FLAG_FOUND);
        int player = p.add(2, 2, 12, 12, PLAYER);
        Sheet s = new Sheet();
        s.frame(player);
        s.frame(flag);
        s.cell(0, 0, 500);
        // Sheet 8, frames 7 and image 10; index 9 is the tile strip added below.
        put(e, 8, s, 7, p, 10);
        int[] tiles = {FLOOR, WALL, EXIT}; // tile numbers 1, 2, 3
        // A 48 × 16 strip of three 16-pixel tiles: floor, wall and exit, from left to right.
        BufferedImage img = new BufferedImage(48, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(tiles[i]));
            g.fillRect(i * 16, 0, 16, 16);
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        e.put(9, b.toByteArray());
        return e;
    }
}
