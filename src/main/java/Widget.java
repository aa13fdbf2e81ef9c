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
    renderAt(g, 0, 0, 0);
}

/***************************************************************************
 * Draw this widget at the specified position.
 * @param g the graphics toolkit to draw with.
 * @param x the horizontal coordinate.
 * @param y the vertical coordinate.
 * @param clip an additional drawing parameter.
 */
public abstract void renderAt(final Graphics g,
				  final int x,
				  final int y,
				  final int clip);

/**
 * Get the minimum width of this widget.
 *
 * @param hDimension a size hint.
 *
 * @return int the minimum width.
 */
public abstract int getMinWidth(final int hDimension);

/**
 * Get the minimum height of this widget.
 *
 * @param vDimension a size hint.
 *
 * @return int the minimum height.
 */
public abstract int getMinHeight(final int vDimension);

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
     * Collect the rectangles of this widget for the given id into the
     * specified array.
     *
     * @param id the id whose rectangles are collected.
     * @param out the array that receives the rectangles.
     * @return int the number of rectangles collected.
     * @see #collectInto(int, SpriteRect[], int)
     */
    public final int collect(final int id, final SpriteRect[] out) {
        return collectInto(id, out, -1);
    }

    /**
     * Collect the rectangles of this widget for the given id into the
     * specified array. The base implementation collects nothing.
     *
     * @param id the id whose rectangles are collected.
     * @param out the array that receives the rectangles.
     * @param first a selector passed on by the caller; -1 from
     * {@link #collect(int, SpriteRect[])}.
     *
     * @return int the number of rectangles collected.
     */
    public int collectInto(final int id, final SpriteRect[] out,
            final int first) {
        return 0;
    }

    /**
     * Answer how many rectangles this widget may collect at most. The base
     * implementation answers 0.
     */
    public int getSpan() {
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
     * @param id the id collected from this widget.
     * @param first the selector used when collecting from this widget.
     * @param other the widget tested against.
     * @param otherDeltaX horizontal offset of the other widget.
     * @param otherDeltaY vertical offset of the other widget.
     * @param otherId the id collected from the other widget.
     * @param otherFirst the selector used when collecting from the other
     * widget.
     * @return boolean true if any rectangles overlap.
     */
    public boolean overlaps(int deltaX, int deltaY,
            final int id, final int first,
            final Widget other,
            final int otherDeltaX, final int otherDeltaY,
            final int otherId, final int otherFirst) {
        int spanA = getSpan();
        int spanB = other.getSpan();
        if ((spanA <= 0) || (spanB <= 0)) {
            SpriteRect.hitA = null;
            SpriteRect.hitB = null;
            return false;
        }
        scratchA = SpriteRect.ensureArray(scratchA, spanA);
        spanA = collectInto(id, scratchA, first);
        for (int i = 0; i < spanA; ++i) {
            SpriteRect sprite = scratchA[i];
            sprite.x += deltaX;
            sprite.y += deltaY;
        }
        scratchB = SpriteRect.ensureArray(scratchB, spanB);
        spanB = other.collectInto(otherId, scratchB, otherFirst);
        for (int i = 0; i < spanB; ++i) {
            SpriteRect sprite = scratchB[i];
            sprite.x += otherDeltaX;
            sprite.y += otherDeltaY;
        }
        return SpriteRect.findCollision(spanA, scratchA, spanB, scratchB);

    }

}
