/*
 * Describes one image region: where it is cut from a shared Image, where it is drawn relative to a
 * reference point, and a trimmed rectangle used for bounds. loadFromArray fills the fields from
 * ten shorts, and loadImages gives a whole array of frames one decoded image, after which renderAt
 * can draw. Transform values go straight to the MIDP drawRegion call, and the bounds methods
 * follow them with an x mirror for 2, a y mirror for 1 and an axis swap for 4. Static helpers
 * apply the same flips to raw int or byte pixel buffers.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Frame extends Widget
{
    public short    x, y;        // drawing offset
    public short    width, height;     // drawn region size
    public short    offsetX, offsetY;     // rect offset relative to x/y
    public short    trimWidth, trimHeight;      // rect size
    public byte     flip;       // top bit of the packed rect width
    short           srcX, srcY;  // source position within image
    private static int key = 0xd8e4;
    
    Image image;

    // ---- copy ----

    void copyInto(Frame dst)
    {
        // Copies the geometry and flip only; dst keeps its own srcX, srcY and image.
        dst.x = x;
        dst.y = y;
        dst.width = width;
        dst.height = height;
        dst.offsetX = offsetX;
        dst.offsetY = offsetY;
        dst.trimWidth = trimWidth;
        dst.trimHeight = trimHeight;
        dst.flip = flip;
    }

    // ---- Widget ----

    public int getLeft(int transform) { return (transform & 2) == 0 ? x : -(x+width); }

    /**
     * Mirrored vertically, the top becomes minus the bottom edge: y -10 with height 30 gives a top
     * of -20 when bit 1 is set.
     */
    public int getTop(int transform) { return (transform & 1) == 0 ? y : -(y+height); }

    public int getPrefWidth(int transform) { return width; }
    
    public int getPrefHeight(int transform) { return height; }

    /**
     * Bounds use the trimmed rectangle rather than the drawn region, and with value 4 set, width
     * and height trade places. type becomes 3 when flip is zero and 4 otherwise, and frame is set
     * to -1. The method returns true only for a non-empty trim.
     */
    public boolean fillBounds(SpriteRect out, int left, int top, int transform) {
        if (transform == 0) {
            out.x = x + offsetX;
            out.y = y + offsetY;
            out.width = trimWidth;
            out.height = trimHeight;
        } else if ((transform & 4) == 0) {
            out.x = (transform & 2) == 0 ? x + offsetX : -(x + offsetX + trimWidth);
            out.y = (transform & 1) == 0 ? y + offsetY : -(y + offsetY + trimHeight);
            out.width = trimWidth;
            out.height = trimHeight;
        } else {
            out.x = (transform & 1) == 0 ? y + offsetY : -(y + offsetY + trimHeight);
            out.y = (transform & 2) == 0 ? x + offsetX : -(x + offsetX + trimWidth);
            out.width = trimHeight;
            out.height = trimWidth;
        }
        out.frame = -1;
        out.type = (flip == 0) ? 3 : 4;
        out.x += left;
        out.y += top;
        return trimWidth > 0 && trimHeight > 0;
    }

    /**
     * Fills at most one rect, placed at the origin, and reports 1 for a non-empty trim even when
     * out has no room.
     */
    public int collectInto(int transform, SpriteRect[] out, int type) { int n = (trimWidth > 0 && trimHeight > 0) ? 1 : 0; if (n == 1 && out.length >= 1) { fillBounds(out[0], 0, 0, transform); } return n; }

    public int getSpan() { return (trimWidth > 0 && trimHeight > 0) ? 1 : 0; }

    // ---- int[] pixel transforms ----

    static void transformInts(int[] buf, int w, int h, int transform)
    {
        // Flipping both ways is the same as reversing the whole buffer when it holds exactly w*h
        // pixels, so value 3 takes a single pass.
        if (transform == 3) {
            reverseInts(buf, w, h);
        } else {
            if ((transform & 2) != 0) flipRowsInts(buf, w, h);
            if ((transform & 1) != 0) flipColumnsInts(buf, w, h);
        }
    }

    static void reverseInts(int[] a, int w, int h)
    {
        int i = 0, j = a.length - 1;
        while (i < j) { int t = a[i]; a[i] = a[j]; a[j] = t; i++; j--; }
    }

    /**
     * Mirrors each row left to right in place; with an odd w the middle column stays where it is.
     */
    static void flipRowsInts(int[] a, int w, int h)
    {
        int row = 0;
        for (int r = 0; r < h; r++) {
            int left = row, right = row + w - 1, half = w >>> 1;
            for (int c = 0; c < half; c++) {
                int t = a[left]; a[left] = a[right]; a[right] = t;
                left++; right--;
            }
            row += w;
        }
    }

    /**
     * Swaps row r with row h-1-r in each column, stepping w elements per row; an odd h leaves the
     * middle row untouched.
     */
    static void flipColumnsInts(int[] a, int w, int h)
    {
        for (int c = 0; c < w; c++) {
            int top = c;
            int bottom = c + w * (h - 1);

            for (int r = 0, half = h >>> 1; r < half; ++r) {
                int tmp = a[top];
                a[top]    = a[bottom];
                a[bottom] = tmp;
                top += w;
                bottom -= w;
            }
        }
    }

    // ---- byte[] pixel transforms ----

    static void transformBytes(byte[] buf, int w, int h, int transform)
    {
        // Applies the same scheme as transformInts to 8-bit pixel buffers.
        if (transform == 3) {
            reverseBytes(buf, w, h);
        } else {
            if ((transform & 2) != 0) flipRowsBytes(buf, w, h);
            if ((transform & 1) != 0) flipColumnsBytes(buf, w, h);
        }
    }

    static void reverseBytes(byte[] a, int w, int h)
    {
        int i = 0, j = a.length - 1;
        while (i < j) { byte t = a[i]; a[i] = a[j]; a[j] = t; i++; j--; }
    }

    static void flipRowsBytes(byte[] a, int w, int h)
    {
        int row = 0;
        for (int r = 0; r < h; r++) {
            int left = row, right = row + w - 1, half = w >>> 1;
            for (int c = 0; c < half; c++) {
                byte t = a[left]; a[left] = a[right]; a[right] = t;
                left++; right--;
            }
            row += w;
        }
    }

    static void flipColumnsBytes(byte[] a, int w, int h)
    {
        for (int c = 0; c < w; c++) {
            int top = c;
            int bottom = c + w * (h - 1);
            for (int r = 0, half = h >>> 1; r < half; ++r) {
                byte tmp = a[top];
                a[top]    = a[bottom];
                a[bottom] = tmp;
                top += w;
                bottom -= w;
            }
        }
    }

    // ---- rendering ----

    public void renderAt(Graphics g, int left, int top, int transform) {
        // The offsets are computed before the empty check. The transform reaches drawRegion
        // unchanged, so its mirror must agree with the getLeft/getTop arithmetic used here.
        int dx = left + ((transform & 2) == 0 ? x : -(x + width));
        int dy = top + ((transform & 1) == 0 ? y : -(y + height));
        if (width <= 0 || height <= 0) return;
        g.drawRegion(image, srcX, srcY, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    // ---- loading ----

    static void loadImages(Frame[] frames, int imageId, byte[] palette, DataInputStream in)
    {
        // One image is decoded with the palette and shared by every frame in the array.
        Image img = Resources.loadImage(imageId, palette);
        for (int i = 0; i < frames.length; i++)
            frames[i].image = img;
    }

    // ---- resource loading ----

    void loadFromArray(short[] args)
    {
        // Ten shorts come in fixed order, and args[8] also carries flip in bit 15. The short
        // sign-extends before the >>> 15 shift, so a set bit yields flip -1 rather than 1; only a
        // non-zero value is ever tested.
        this.x        = args[0];
        this.y        = args[1];
        this.srcX     = args[2];
        this.srcY     = args[3];
        this.width    = args[4];
        this.height   = args[5];
        this.offsetX  = args[6];
        this.offsetY  = args[7];
        this.trimWidth    = (short) (args[8] & 0x7FFF);
        this.trimHeight   = args[9];
        this.flip     = (byte) (args[8] >>> 15);
    }

    public Frame copy() { Resources.runGc(); return new FrameCopy(this); }

    
    public boolean isComposite() { return false; }

    public void setAlpha(int alpha) {
    }
    
    /**
     * Does nothing for an empty array or when the first frame is already composite, so frames[0]
     * decides for the whole array; otherwise every slot is replaced by its copy.
     */
    public static void expandFrames(Frame[] frames) { if (frames.length <= 0 || frames[0].isComposite()) return; 
                                                      for (int i = 0; i < frames.length; i++) { frames[i] = frames[i].copy(); }  }

    Frame() {}
}
