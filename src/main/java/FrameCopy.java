/*
 * Holds a private ARGB pixel copy of a frame's image region so it can be drawn with variable
 * opacity and orientation through GameCanvas.drawRgb. setAlpha and the transform passed to
 * renderAt are only recorded, and drawAt applies them lazily just before drawing, reorienting the
 * arrays first and then rewriting the alpha bytes. copy returns this, so every caller shares one
 * instance and its current alpha and orientation.
 */
import javax.microedition.lcdui.Graphics;

class FrameCopy
extends Frame {
    /**
     * Requested opacity as an unsigned byte: -1 is 255 (opaque), and 0 makes renderAt and
     * applyAlpha do nothing.
     */
    private byte alpha = -1;
    /**
     * Opacity the pixels carry now; 0 means the pixels have not been prepared yet.
     */
    private byte appliedAlpha;
    private byte flipState;
    private int[] pixels;
    private byte[] alphaMask;

    FrameCopy(Frame frame) {
        frame.copyInto(this);
        this.loadFrom(frame);
    }

    private FrameCopy() {
    }

    private void loadFrom(Frame frame) {
        Resources.runGc();
        this.pixels = new int[this.width * this.height];
        GameCanvas.getRgb(frame.image, this.pixels, 0, this.width, frame.srcX, frame.srcY, this.width, this.height);
    }

    private void applyAlpha() {
        int n;
        if (this.alpha == 0) {
            return;
        }
        // The first change away from full opacity prepares the pixels once; full opacity on
        // unprepared pixels needs no work.
        if (this.appliedAlpha == 0) {
            if ((this.alpha & 255) == 255) {
                return;
            }
            this.buildColorKey();
            this.appliedAlpha = -1;
        }
        if (this.alphaMask != null) {
            // Scales each pixel's original alpha from the mask by (alpha + 1) / 256, so repeated
            // changes never compound: mask 255 with alpha 127 gives 255 * 128 = 32640, whose top
            // byte after the shift is 127.
            n = (this.alpha & 255) + 1 << 16;
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                this.pixels[i] = (this.alphaMask[i] & 255) * n & -16777216 | this.pixels[i] & 16777215;
            }
        } else {
            // Opaque pixels hold appliedAlpha in their top byte, so XOR with alpha ^ appliedAlpha
            // yields alpha: 0xFF ^ (0xFF ^ 0x80) = 0x80.
            n = this.alpha ^ this.appliedAlpha;
            n <<= 24;
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                // 0xFF00FF marks fully transparent pixels
                if (this.pixels[i] == 16711935) continue;
                this.pixels[i] ^= n;
            }
        }
        this.appliedAlpha = this.alpha;
    }

    private void buildColorKey() {
        boolean hasHalf = false;
        int i = this.pixels.length - 1;
        while (i >= 0) {
            int alpha = this.pixels[i] >>> 24;
            if (alpha != 0 && alpha != 255) {
                hasHalf = true;
                break;
            }
            --i;
        }
        if (hasHalf) {
            this.alphaMask = new byte[this.pixels.length];
            for (int i2 = this.pixels.length - 1; i2 >= 0; --i2) {
                this.alphaMask[i2] = (byte)(this.pixels[i2] >>> 24);
            }
        } else {
            // Only alphas of 0 or 255 are present: opaque pixels are forced to 255 and transparent
            // ones become the 0xFF00FF key that the XOR path skips.
            int i2 = this.pixels.length - 1;
            while (i2 >= 0) {
                int n = this.pixels[i2];
                if ((n & -16777216) != 0) {
                    this.pixels[i2] = -16777216 | n & 16777215;
                } else {
                    this.pixels[i2] = 16711935;
                }
                --i2;
            }
        }
    }

    @Override
    public void renderAt(Graphics g, int x, int y, int transform) {
        if (this.alpha == 0) {
            return;
        }
        this.drawAt(g, x + this.getLeft(transform), y + this.getTop(transform), transform);
    }

    private void drawAt(Graphics graphics, int x, int y, int transform) {
        if (this.flipState != transform) {
            this.setFlip(transform);
        }
        if (this.alpha != this.appliedAlpha) {
            this.applyAlpha();
        }
        GameCanvas.drawRgb(graphics, this.pixels, 0, this.width, x, y, this.width, this.height, true);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = (byte)alpha;
    }

    @Override
    public Frame copy() {
        return this;
    }

    private void setFlip(int transform) {
        // The XOR of the current and requested codes reorients from the present state, and the
        // mask is turned too so it stays aligned with the pixels.
        Frame.transformInts(this.pixels, this.width, this.height, this.flipState ^ transform);
        if (this.alphaMask != null) {
            Frame.transformBytes(this.alphaMask, this.width, this.height, this.flipState ^ transform);
        }
        this.flipState = (byte)transform;
    }

    @Override
    public final boolean isComposite() {
        return true;
    }
}
