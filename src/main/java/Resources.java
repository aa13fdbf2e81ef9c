/*
 * Static helpers that load game data through one shared ResourcePack cache: bytes, streams, images
 * and frame tables. decodeFrames reads a header and a packed table into the shared flags, codes
 * and values arrays, refilling values for each frame before Frame.loadFromArray, so those arrays
 * are reused by every call. swapBytes needs findChunk to leave the palette position in the static
 * offset field first.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Resources {
    private static final ResourcePack cache = new ResourcePack();
    static boolean[] flags;
    static byte[] codes;
    static short[] values;
    private static char imageId;
    private static int offset;

    private Resources() {
    }

    public static Frame[] loadFrames(int resId) {
        return Resources.loadFramesWith(resId, null);
    }

    public static Frame[] loadFramesWith(int resId, byte[] palette) {
        return Resources.decodeFrames(resId, palette, Resources.openStream(resId), null);
    }

    private static Frame[] decodeFrames(int resId, byte[] palette, DataInputStream stream, DataInputStream maskStream) {
        try {
            // The stored id keeps its own low bits and takes the top six bits (mask 0xFC00) from
            // resId.
            Resources.imageId = (char)(stream.readChar() | (resId & 64512));
            stream.readByte(); // ignored
            // The length field also counts the two header chars read next, hence minus 4.
            byte[] data = new byte[stream.readShort() - 4];
            char c1 = stream.readChar();
            char c2 = stream.readChar();
            stream.readFully(data);
            if (Resources.flags == null) {
                Resources.runGc();
                Resources.flags = new boolean[20];
                Resources.codes = new byte[10];
                Resources.values = new short[10];
            }
            boolean[] flags = Resources.flags;
            int mask = 32768;
            // The top four bits of c2 go to flags 16 to 19; its low 12 bits are the frame count,
            // up to 4095.
            for (int i = 0; i < 4; ++i) {
                flags[16 + i] = (c2 & mask) != 0;
                mask >>= 1;
            }
            DataInputStream dataStream = null;
            int count = c2 & 4095;
            for (int i = 0; i < 16; ++i) {
                // Flag i is set when bit i of c1 is clear.
                flags[i] = (c1 >> i & 1) == 0;
            }
            int flagIdx = 5;
            int codeIdx = 0;
            // Ten fields in groups of 2, 4 and 4; flags 0 to 2 enable a group, and each field of
            // an enabled group takes the next flag from index 5 on to choose two bytes (code 2) or
            // one byte (code 1), while disabled groups give code 0.
            for (int i = 0; i < 3; ++i) {
                int cnt = i == 0 ? 2 : 4;
                for (int j = 0; j < cnt; ++j) {
                    Resources.codes[codeIdx++] = Resources.flags[i] ? (byte)(Resources.flags[flagIdx++] ? 2 : 1) : 0;
                }
            }
            int offset = 0;
            Resources.runGc();
            Frame[] frames = new Frame[count];
            for (int i = 0; i < count; ++i) {
                frames[i] = new Frame();
            }
            Frame.loadImages(frames, Resources.imageId, palette, maskStream);
            for (int i = 0; i < count; ++i) {
                offset = 0;
                for (int j = 0; j < Resources.values.length; ++j) {
                    int val = 0;
                    int shift = Resources.codes[j] - 1;
                    if (shift >= 0) {
                        // Data is stored by field as columns of count entries: frame i reads at
                        // offset + (i << shift), then offset moves to the column's end. With count
                        // 3 and one-byte fields, frame 1 reads offset + 1 and the next column
                        // starts at offset + 3.
                        int pos = offset + (i << shift);
                        if (shift == 0) {
                            val = data[pos];
                            // One-byte fields 0, 1, 6 and 7 stay signed and the others are
                            // unsigned; two-byte fields are big-endian and turn negative in the
                            // short array above 32767.
                            if (j > 1 && j != 6 && j != 7) {
                                val = val & 255;
                            }
                        } else {
                            val = (data[pos] & 255) << 8 | data[pos + 1] & 255;
                        }
                        offset = pos + (count - i << shift);
                    }
                    Resources.values[j] = (short)val;
                }
                frames[i].loadFromArray(Resources.values);
            }
            return frames;
        } catch (Exception exception) {
            return null;
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        // Garbage is collected before and after decoding to free memory around the image.
        Resources.runGc();
        Image img = Image.createImage(data, offset, length);
        Resources.runGc();
        return img;
    }

    public static Image getImage(int resId) {
        return Resources.loadImage(resId, null);
    }

    public static Image loadImage(int resId, byte[] palette) {
        return cache.loadImage(resId, palette);
    }

    /**
     * Exchanges the palette bytes of the PNG data with the given bytes.
     */
    public static void swapBytes(byte[] data, int offset, byte[] swap) {
        if (swap == null) {
            return;
        }
        DataInputStream dis = Resources.makeStream(data, offset, data.length - offset);
        try {
            if (Resources.findChunk(dis) == -1) {
                return;
            }
            int i = 0;
            int j = offset + Resources.offset;
            while (i < swap.length) {
                // The swap array receives the old palette bytes, so a second call with the same
                // array restores the original data.
                byte tmp = data[j];
                data[j++] = swap[i];
                swap[i++] = tmp;
            }
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Walks the PNG chunks until the "PLTE" chunk (returns its length and leaves
     * the data position in offset) or the "IEND" chunk (returns -1).
     */
    private static int findChunk(DataInputStream dis) throws IOException {
        // Skips the 8-byte PNG signature; each chunk then has a 4-byte length, a 4-byte type, its
        // data and a 4-byte CRC, all counted into offset.
        dis.skipBytes(8);
        Resources.offset = 8;
        int result = -1;
        while (true) {
            int size = dis.readInt();
            int id = dis.readInt();
            Resources.offset += 8;
            if (1347179589 == id) {
                result = size;
                return result;
            }
            if (1229278788 == id) {
                break;
            }
            // If neither chunk appears, readInt runs past the end and the IOException reaches
            // swapBytes, which ignores it.
            dis.skipBytes(size + 4);
            Resources.offset += size + 4;
        }
        return result;
    }

    public static byte[] readBytes(int resId) {
        return cache.readBytes(resId);
    }

    public static DataInputStream openStream(int resId) {
        DataInputStream stream = cache.openStream(resId);
        // Marks the start so callers can reset to it where the stream supports that.
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static byte loadByte(int resId) {
        return cache.getTypeAt(resId);
    }

    public static int loadInt(int resId) {
        return cache.getSize(resId);
    }

    public static void releaseCache() {
        cache.clearData();
    }

    public static SpriteSheet loadPack(int resId) {
        return SpriteSheet.load(resId);
    }

    public static DataInputStream makeStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static Strings loadString(int resId) {
        DataInputStream stream = Resources.openStream(resId);
        int size = Resources.loadInt(resId);
        return new Strings(stream, size);
    }

    public static void runGc() {
        System.gc();
    }
}
