import javax.microedition.lcdui.Graphics;

/***************************************************************************
 * Base class of drawable elements that can report their size and collect
 * sprite rectangles for collision tests.
 **/
public abstract class Widget {

/***************************************************************************
 * Shared work array holding the rectangles collected from this widget
 * during a collision test.
 **/
static SpriteRect[] scratchA;

/***************************************************************************
 * Shared work array holding the rectangles collected from the other widget
 * during a collision test.
 **/
static SpriteRect[] scratchB;

protected Widget()
{
}

/***************************************************************************
 * Draw this widget at the origin.
 *
 * @param g the graphics toolkit to draw with.
 */
public void paint(final Graphics g)
{
    // Draws with no flips applied.
    renderAt(g, 0, 0, 0);
}

/***************************************************************************
 * Draw this widget at the specified position.
 * @param g the graphics toolkit to draw with.
 * @param x the horizontal coordinate.
 * @param y the vertical coordinate.
 * @param transform the flips applied when drawing.
 */
public abstract void renderAt(final Graphics g,
				  final int x,
				  final int y,
				  final int transform);

/**
 * Get the left edge of this widget, relative to its position.
 *
 * @param transform the flips applied when drawing.
 *
 * @return int the left edge.
 */
public abstract int getLeft(final int transform);

/**
 * Get the top edge of this widget, relative to its position.
 *
 * @param transform the flips applied when drawing.
 *
 * @return int the top edge.
 */
public abstract int getTop(final int transform);

/**
 * Get the preferred width of this widget.
 * @param vDimension a size hint.
 * @return int the preferred width.
 */
public abstract int getPrefWidth(final int vDimension);

/**
 * Get the preferred height of this widget.
 * @param hDimension a size hint.
 * @return the preferred height.
 */
public abstract int getPrefHeight(final int hDimension);

    /**
     * Collect the rectangles of this widget under the given transform into the
     * specified array.
     *
     * @param transform the flips applied to the rectangles.
     * @param out the array that receives the rectangles.
     * @return int the number of rectangles collected.
     * @see #collectInto(int, SpriteRect[], int)
     */
    public final int collect(final int transform, final SpriteRect[] out) {
        // -1 asks collectInto for rectangles of every type.
        return collectInto(transform, out, -1);
    }

    /**
     * Collect the rectangles of this widget under the given transform into the
     * specified array. The base implementation collects nothing.
     *
     * @param transform the flips applied to the rectangles.
     * @param out the array that receives the rectangles.
     * @param type the type of the rectangles collected; -1, from
     * {@link #collect(int, SpriteRect[])}, for all.
     *
     * @return int the number of rectangles collected.
     */
    public int collectInto(final int transform, final SpriteRect[] out,
            final int type) {
        return 0;
    }

    /**
     * Answer how many rectangles this widget may collect at most. The base
     * implementation answers 0.
     */
    public int getSpan() {
        // A subclass that collects rectangles must also answer a positive span here, or overlaps
        // returns false without collecting.
        return 0;
    }

    /**
     * Answer whether the rectangles of this widget, moved by the given
     * offset, overlap those of the other widget, moved by its offset. When
     * either widget has no rectangles, the hit results of SpriteRect are
     * cleared and false is returned.
     *
     * @param deltaX horizontal offset of this widget.
     * @param deltaY vertical offset of this widget.
     * @param transform the flips applied to this widget.
     * @param type the type of rectangles collected from this widget.
     * @param other the widget tested against.
     * @param otherDeltaX horizontal offset of the other widget.
     * @param otherDeltaY vertical offset of the other widget.
     * @param otherTransform the flips applied to the other widget.
     * @param otherType the type of rectangles collected from the other
     * widget.
     * @return boolean true if any rectangles overlap.
     */
    public boolean overlaps(int deltaX, int deltaY,
            final int transform, final int type,
            final Widget other,
            final int otherDeltaX, final int otherDeltaY,
            final int otherTransform, final int otherType) {
        int spanA = getSpan();
        int spanB = other.getSpan();
        // The shared hit results are cleared so callers do not read those of an earlier test.
        if ((spanA <= 0) || (spanB <= 0)) {
            SpriteRect.hitA = null;
            SpriteRect.hitB = null;
            return false;
        }
        // The span only sizes the array; the loops use the count that collectInto actually
        // returns.
        scratchA = SpriteRect.ensureArray(scratchA, spanA);
        spanA = collectInto(transform, scratchA, type);
        for (int i = 0; i < spanA; ++i) {
            SpriteRect sprite = scratchA[i];
            // The offsets are added to the collected rectangles themselves, after collection and
            // before the collision search.
            sprite.x += deltaX;
            sprite.y += deltaY;
        }
        scratchB = SpriteRect.ensureArray(scratchB, spanB);
        spanB = other.collectInto(otherTransform, scratchB, otherType);
        for (int i = 0; i < spanB; ++i) {
            SpriteRect sprite = scratchB[i];
            sprite.x += otherDeltaX;
            sprite.y += otherDeltaY;
        }
        // The scratch arrays are static and shared by all widgets, so one overlap test must finish
        // before another begins.
        return SpriteRect.findCollision(spanA, scratchA, spanB, scratchB);

    }

}
