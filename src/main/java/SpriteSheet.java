/*
 * Decodes a packed sprite description from a resource stream, then measures, draws and queries its
 * frames. A frame lists parts, and each part names an entry of the Frame array given to setParts
 * along with a signed offset and two flip bits. A cell lists frames with offsets, and each frame
 * also owns a run of typed rectangles. setParts must come before bounds computation or painting,
 * since both dereference parts. getFrame and getAltFrame compute bounds once per index and cache
 * the resulting FrameRef.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet {

    SpriteSheet() {
    }

    /**
     * Returns the x of a width-by-height box after the transform in flags. If bit 4 is set, the
     * axes are swapped and y is used, mirrored when bit 1 is set; otherwise bit 2 mirrors x.
     * Example: flipX(3, 5, 10, 4, 2) is -13 and flipX(3, 5, 10, 4, 5) is -9.
     */
    public static int flipX(int x, int y, int width, int height, int flags) {
        int ox;
        if ((flags & 4) != 0) {
            ox = (flags & 1) == 0 ? y : -(y + height);
        } else {
            ox = (flags & 2) == 0 ? x : -(x + width);
        }

        return ox;
    }

    /**
     * Counterpart of flipX: with bit 4 set the result comes from x, mirrored by bit 2. Example:
     * flipY(3, 5, 10, 4, 5) is 3.
     */
    public static int flipY(int x, int y, int width, int height, int flags) {
        int oy;
        if ((flags & 4) != 0) {
            oy = (flags & 2) == 0 ? x : -(x + width);
        } else {
            oy = (flags & 1) == 0 ? y : -(y + height);
        }

        return oy;
    }

    /**
     * The cache is sized to the frame count on first use. Bounds go through the static scratch
     * array, which every computation overwrites.
     */
    public FrameRef getFrame(int frameIndex) {
        if (frameCache == null) {
            frameCache = new FrameRef[getFrameCount()];
        }

        FrameRef frame = frameCache[frameIndex];
        if (frame == null) {
            computeFrameBounds(frameIndex, 0, scratch);
            frame = new FrameRef(this, frameIndex, scratch);
            frameCache[frameIndex] = frame;
        }

        return frame;
    }

    FrameRef getAltFrame(int cellIndex) {
        FrameRef ref;
        if (altFrameCache == null) {
            altFrameCache = new FrameRef[getCellCount()];
        }

        ref = altFrameCache[cellIndex];
        if (ref == null) {
            computeCellBounds(cellIndex, 0, scratch);
            // Cell references carry the negated cell index as their frame index.
            ref = new FrameRef(this, -cellIndex, scratch);
            altFrameCache[cellIndex] = ref;
        }

        return ref;
    }

    public void computeCellBounds(int cellIndex, int transform, int[] bounds) {
        int cellSize = getCellSize(cellIndex);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;

        // A cell keeps its start in partRefs in bits 16 and up and its length in the low 10 bits.
        // Each entry packs a frame index in the top bits and signed 10-bit x and y offsets below
        // it.
        int offset = cells[cellIndex] >>> 16;
        for (int i = 0; i < cellSize; i++) {
            int data = partRefs[offset + i];
            int part = data >> 22;
            int x = data << 10 >> 22;
            int y = data << 20 >> 22;

            FrameRef partRef = getFrame(part);
            int px = partRef.getLeft(transform);
            int py = partRef.getTop(transform);

            // A nonzero transform also moves the offset itself, treated as a zero-size box, so the
            // frame lands where the transformed cell places it.
            if (transform == 0) {
                px += x;
                py += y;
            } else {
                px += flipX(x, y, 0, 0, transform);
                py += flipY(x, y, 0, 0, transform);
            }

            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxRight = Math.max(maxRight, px + partRef.getPrefWidth(transform));
            maxBottom = Math.max(maxBottom, py + partRef.getPrefHeight(transform));
        }

        bounds[0] = minX;
        bounds[1] = minY;
        // With no parts the extents keep their sentinel values: width and height become 0, while
        // left and top stay Integer.MAX_VALUE.
        bounds[2] = (minX == Integer.MAX_VALUE && maxRight == Integer.MIN_VALUE) ? 0 : (maxRight - minX);
        bounds[3] = (minY == Integer.MAX_VALUE && maxBottom == Integer.MIN_VALUE) ? 0 : (maxBottom - minY);
    }

    public void computeFrameBounds(int frameIndex, int transform, int[] bounds) {
        // frames packs the frameParts start in bits 16 and up, the rectangle count in bits 8 to 15
        // and the part count in bits 0 to 7.
        int p = frames[frameIndex];
        int i = p >>> 16;
        int end = i + (p & 0xFF);

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;

        while (i < end) {
            int val = frameParts[i++];

            // XOR means a part flipped in the data and flipped again by the caller ends up
            // unflipped.
            int combinedTransform = (val & 0x3) ^ transform;
            Frame part = parts[val >>> 22];

            int px = (part.x + (val << 10 >> 22));
            int py = (part.y + (val << 20 >> 22));

            // Mirroring reflects across the origin: a part at x 2 with width 6 moves to -8 and
            // still spans 6 pixels.
            if ((combinedTransform & 2) != 0) {
                px = -(px + part.width);
            }
            if ((combinedTransform & 1) != 0) {
                py = -(py + part.height);
            }

            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxRight = Math.max(maxRight, px + part.width);
            maxBottom = Math.max(maxBottom, py + part.height);
        }

        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = (minX == Integer.MAX_VALUE && maxRight == Integer.MIN_VALUE) ? 0 : (maxRight - minX);
        bounds[3] = (minY == Integer.MAX_VALUE && maxBottom == Integer.MIN_VALUE) ? 0 : (maxBottom - minY);
    }

    /**
     * Fills the caller's preallocated SpriteRect objects, keeping only rectangles of quadType
     * unless quadType is negative. It stops when quads is full and returns the number written.
     */
    public int collectQuads(int frameIndex, int transform, SpriteRect[] quads, int quadType) {
        int start = frameStarts[frameIndex];
        int end = start + (frames[frameIndex] >> 8 & 0xFF);
        int count = 0;

        while (start < end && count < quads.length) {
            int rawQuad = this.quads[start];
            // x is signed in bits 21 to 31, y is signed in bits 10 to 20, and width is the low 10
            // bits. quadInfo holds height from bit 6, a flag in bit 5 and the type in bits 0 to 4;
            // the flag selects output type 4, otherwise 3.
            int qx = rawQuad >> 21;
            int qy = rawQuad << 11 >> 21;
            int qw = rawQuad & 0x3FF;

            char info = quadInfo[start++];
            int qh = info >> 6;
            int qtype = info & 0x1F;
            boolean round = (info & 0x20) != 0;

            if (quadType < 0 || qtype == quadType) {
                SpriteRect outQuad = quads[count];

                if (transform != 0) {
                    // An axis swap also exchanges width and height, so the output describes the
                    // rotated box.
                    if ((transform & 4) != 0) {
                        outQuad.x = flipX(qx, qy, qw, qh, transform);
                        outQuad.y = flipY(qx, qy, qw, qh, transform);
                        int tmp = qw;
                        qw = qh;
                        qh = tmp;
                    } else {
                        outQuad.x = (transform & 2) == 0 ? qx : -(qx + qw);
                        outQuad.y = (transform & 1) == 0 ? qy : -(qy + qh);
                    }
                } else {
                    outQuad.x = qx;
                    outQuad.y = qy;
                }

                outQuad.width = qw;
                outQuad.height = qh;
                outQuad.frame = qtype;

                outQuad.type = round ? 4 : 3;
                count++;
            }
        }

        return count;
    }

    public int getPartCount(int frameIndex) {
        return frames[frameIndex] >> 8 & 0xFF;
    }

    public int getCellCount() {
        return cells.length;
    }

    public int getFrameCount() {
        return frames.length;
    }

    public int getCellSize(int cellIndex) {
        return cells[cellIndex] & 0x3FF;
    }

    public void paint(Graphics g, int frameIndex, int baseX, int baseY, int trans) {
        int start = frames[frameIndex];
        int i = start >>> 16;
        int end = i + (start & 0xFF);

        while (i < end) {
            int val = frameParts[i++];
            int dx = val << 10 >> 22;
            int dy = val << 20 >> 22;
            Frame part = parts[val >>> 22];

            // The shared Frame is shifted only for this draw and then shifted back, because the
            // same part can appear in several frames.
            part.x += dx;
            part.y += dy;
            part.renderAt(g, baseX, baseY, trans ^ (val & 3));
            part.x -= dx;
            part.y -= dy;
        }
    }

    public void setParts(Frame[] parts) {
        this.parts = parts;
    }

    /**
     * Sections are read in a fixed order, so the stream layout must match it exactly. Any
     * exception is swallowed and the partly filled sheet is still returned, with arrays not yet
     * reached left null.
     */
    static SpriteSheet load(int resourceId) {
        System.gc();
        SpriteSheet engine = new SpriteSheet();
        try {
            input = Resources.openStream(resourceId);
            engine.resourceId = resourceId;
            input.read();
            int count = input.readChar();
            engine.cells = new int[count];
            engine.cellIndex = new int[count];
            // A separate 6-bit value per cell then goes into bits 10 to 15.
            int totalParts = readOffsets(engine.cells);

            for (int i = 0; i < count; i++) {
                engine.cells[i] |= (readSignedValue() & 63) << 10;
            }

            engine.partIds = new byte[totalParts];
            engine.partRefs = new int[totalParts];
            int data = 0;
            for (int i = 0; i < totalParts; i++) {
                data = readCount();
                engine.partIds[i] = (byte) data;
                engine.partRefs[i] = data >> 8;
            }
            readBitFields(engine.partRefs);
            count = input.readChar();
            engine.frameStarts = new char[count];
            engine.frames = new int[count];
            totalParts = readOffsets(engine.frames);
            engine.frameParts = new int[totalParts];
            int bits = 0;
            // Flip bits arrive four per byte, taken from the high bits first. They land in bits 0
            // and 1 before readBitFields adds the index and offsets above them.
            for (int i = 0; i < totalParts; i++) {
                if (bits == 0) {
                    data = readCount();
                    bits = 8;
                }
                bits -= 2;
                engine.frameParts[i] = 3 & data >> bits;
            }
            readBitFields(engine.frameParts);
            int totalQuads = 0;
            // frameStarts keeps the running rectangle total, so collectQuads can find each frame's
            // first rectangle.
            for (int i = 0; i < count; i++) {
                int p = readCount();
                engine.frames[i] |= p << 8;
                engine.frameStarts[i] = (char) totalQuads;
                totalQuads += p;
            }
            engine.quads = new int[totalQuads];
            engine.quadInfo = new char[totalQuads];
            // Rectangles are stored column by column: all x values, then y, width, height, and
            // finally type and flag.
            for (int i = 0; i < totalQuads; ) {
                engine.quads[i++] = readSignedValue() << 21;
            }
            for (int i = 0; i < totalQuads; ) {
                engine.quads[i++] |= readSignedValue() << 21 >>> 11;
            }
            for (int i = 0; i < totalQuads; ) {
                engine.quads[i++] |= readCount();
            }
            for (int i = 0; i < totalQuads; ) {
                engine.quadInfo[i++] = (char) (readCount() << 6);
            }
            for (int i = 0; i < totalQuads; ) {
                engine.quadInfo[i++] |= (char) readCount();
            }
            count = input.readChar();
            engine.extras = new char[count];
            for (int i = 0; i < count; i++) {
                engine.extras[i] = (char) readCount();
            }
        } catch (Exception ignored) {
        }
        input = null;
        return engine;
    }

    /**
     * Reads an unsigned byte; 255 escapes to a following unsigned 16-bit value, so 300 takes three
     * bytes.
     */
    private static int readCount() throws IOException {
        int i = input.read();
        if (i == 255) {
            i = input.readChar();
        }
        return i;
    }

    /**
     * Reads a signed byte; -128 escapes to a following signed 16-bit value.
     */
    private static int readSignedValue() throws IOException {
        int i = input.readByte();
        if (i == -128) {
            i = input.readShort();
        }
        return i;
    }

    /**
     * Example: sizes 3, 2 and 4 give (0 << 16) | 3, (3 << 16) | 2 and (5 << 16) | 4, and the
     * method returns 9.
     */
    private static int readOffsets(int[] offsets) throws IOException {
        int total = 0;
        for (int i = 0; i < offsets.length; ) {
            int size = readCount();
            offsets[i++] = (total << 16) | size;
            total += size;
        }
        return total;
    }

    /**
     * Three passes: an index into bits 22 and up, then signed values truncated to 10 bits into
     * bits 12 to 21 and bits 2 to 11, leaving bits 0 and 1 free.
     */
    private static void readBitFields(int[] array) throws IOException {
        int length = array.length;
        int i;
        for (i = 0; i < length; ) {
            array[i++] |= readCount() << 22;
        }
        for (i = 0; i < length; ) {
            array[i++] |= (readSignedValue() << 22) >>> 10;
        }
        for (i = 0; i < length; ) {
            array[i++] |= (readSignedValue() << 22) >>> 20;
        }
    }

    int resourceId;
    Frame[] parts;
    int[] cells;
    int[] cellIndex;
    byte[] partIds;
    int[] partRefs;
    char[] frameStarts;
    int[] frames;
    int[] frameParts;
    int[] quads;
    char[] quadInfo;
    char[] extras;
    private FrameRef[] frameCache;
    private FrameRef[] altFrameCache;
    private static int[] scratch = new int[4];
    private static DataInputStream input;
}
