/*
 * Immutable handle to one frame of a SpriteSheet together with its bounding box. Drawing, quad
 * collection and part counting go back to the sheet through the stored index, while the box
 * answers size queries with the same mirror rules as Frame.
 */
import javax.microedition.lcdui.Graphics;

public class FrameRef extends Widget
{
    private final SpriteSheet engine;
    private final short index;
    public final short x, y;
    public final short width, height;


    FrameRef(SpriteSheet engine, int index, int[] fields)
    {
        this.engine = engine;
        this.index = (short) index;
        this.x = (short) fields[0];
        this.y = (short) fields[1];
        this.width = (short) fields[2];
        this.height = (short) fields[3];
    }

    public int getLeft(int transform) { return (transform & 2) == 0 ? x : -(x + width); }

    public int getTop(int transform) { return (transform & 1) == 0 ? y : -(y + height); }

    public int getPrefWidth(int transform) { return width; }
    public int getPrefHeight(int transform) { return height; }

    public void renderAt(Graphics g, int reference, int cellX, int transform) {
        engine.paint(g, this.index, reference, cellX, transform);
    }

    public int collectInto(int transform, SpriteRect[] rects, int type) {
        return engine.collectQuads(this.index, transform, rects, type);
    }

    /**
     * A negative index has no parts, so the sheet is not asked.
     */
    public int getSpan() {
        int i = this.index;
        return i < 0 ? 0 : engine.getPartCount(i);
    }

}
