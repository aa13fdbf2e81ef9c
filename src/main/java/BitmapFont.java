import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/***************************************************************************
 * Draws and measures text either with an installed array of glyph frames or,
 * when none is installed, with a device
 * <code>javax.microedition.lcdui.Font</code>.
 **/
public class BitmapFont {

    /*************************************************************************
     * The device font used when no glyph array is installed.
     **/
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /*************************************************************************
     * Index into fontStyles of the current device font; starts at one.
     **/
    private int fontIndex = 1;

    /*************************************************************************
     * Flag indicating whether a coloring operation is required when the
     * device font is used to draw characters.
     **/
    private boolean useColor;

    /*************************************************************************
     * The 24-bit color used when drawing characters with the device font.
     **/
    private int color;

    /*************************************************************************
     * When set, the next height query is measured from the top of the highest
     * glyph instead of from zero; the flag is cleared after use.
     **/
    private boolean needsOffset;

    /*************************************************************************
     * Glyph frames sorted by character code. The trimHeight of some entries
     * also holds font metrics: [0] the height, [1] the baseline position,
     * [2] the advance used for characters without a glyph.
     **/
    private Frame[] glyphs;

    /*************************************************************************
     * Optional lookup from characters to glyphs, consulted before the binary
     * search over the glyph array.
     **/
    private IntHashMap glyphMap;

    /*************************************************************************
     * Shared buffer that strings are copied into before being measured or
     * drawn.
     **/
    private static char[] charBuffer;

    /*************************************************************************
     * Face, style and size bits passed to Font.getFont for each font index.
     * Created lazily.
     **/
    private static byte[] fontStyles;

/**
 * Factory method. Constructs a bitmap font with the specified font index and
 * color.
 *
 * @param fontIndex the index of the device font style.
 * @param color the color of the font.
 * @return the constructed bitmap font.
 */
public static BitmapFont create(final int fontIndex, final int color)
{
    BitmapFont bmFont = new BitmapFont();

    // The style is set first; it also clears any glyphs, so the new font draws with the device
    // font until setGlyphs is called.
    bmFont.setFontStyle(fontIndex);
    bmFont.setColor(color);

    return bmFont;
}

/**
 * Set the color used when drawing with the device font.
 *
 * @param color the font color; only the lower 24 bits are used.
 */
void setColor(int color)
{
    // Alpha bits are dropped so the value can be compared directly with Graphics.getColor() masked
    // to 24 bits in drawChars.
    this.color = color & 0xffffff;

    useColor = true;
}

/**
 * Drop any installed glyphs and, if the index changed, select the device
 * font for the given index.
 *
 * @param  index {0..5} system font; 0-2 plain and 3-5 bold, each in small,
 * medium and large size.
 */
public void setFontStyle(int index)
{

    // Glyphs are dropped even when the index is unchanged, so calling this always switches back to
    // the device font.
    glyphs = null;

    // The font is reloaded only when the index changes. fontIndex starts at 1 and the default font
    // is system plain medium, which is entry 1, so index 1 keeps that default.
    if (fontIndex != index)
    {
        fontIndex = index;
        if (fontStyles == null)
        {
            fontStyles = new byte[]{
                // index 0: system, plain, small
                (Font.FACE_SYSTEM | Font.STYLE_PLAIN | Font.SIZE_SMALL),
                // index 1: system, plain, medium
                (Font.FACE_SYSTEM | Font.STYLE_PLAIN | Font.SIZE_MEDIUM),
                // index 2: system, plain, large
                (Font.FACE_SYSTEM | Font.STYLE_PLAIN | Font.SIZE_LARGE),
                // index 3: system, bold, small
                (Font.FACE_SYSTEM | Font.STYLE_BOLD | Font.SIZE_SMALL),
                // index 4: system, bold, medium
                (Font.FACE_SYSTEM | Font.STYLE_BOLD | Font.SIZE_MEDIUM),
                // index 5: system, bold, large
                (Font.FACE_SYSTEM | Font.STYLE_BOLD | Font.SIZE_LARGE),
            };
        }

        // index must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException. Every entry
        // is a small positive byte, so no sign bits leak into the masks.
        int i = fontStyles[index];
        
        // Face, style and size occupy separate bits, so these masks split the packed byte back
        // into the three arguments.
        font = Font.getFont(i & (Font.FACE_MONOSPACE | Font.FACE_PROPORTIONAL | Font.FACE_SYSTEM), i & (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED), i & (Font.SIZE_LARGE | Font.SIZE_MEDIUM | Font.SIZE_SMALL));

        if (font == null)
        {
            // try the other faces with the same style and size
            int face = i & (Font.FACE_MONOSPACE
                    | Font.FACE_PROPORTIONAL
                    | Font.FACE_SYSTEM);
            // index is reused as the face counter and takes the values 0, 32 and 64 (FACE_SYSTEM,
            // FACE_MONOSPACE, FACE_PROPORTIONAL), skipping the face already tried. If every face
            // fails, font stays null. Device-font measuring then gives 0 and drawing does nothing.
            index = 0;
            while (index <= Font.FACE_PROPORTIONAL)
            {
                if (index != face)
                {
                    font = Font.getFont(index,
                            i & (Font.STYLE_BOLD
                            | Font.STYLE_ITALIC
                            | Font.STYLE_UNDERLINED),
                            i & (Font.SIZE_LARGE
                            | Font.SIZE_MEDIUM
                            | Font.SIZE_SMALL));
                    if (font != null) break;
                }
                index += Font.FACE_MONOSPACE;
            }
        }
    }
}

/**
 * Answer whether a glyph array is installed.
 *
 * @return true if a glyph array has been installed, false otherwise.
 * @see #setGlyphs(Frame[])
 */
public boolean hasGlyphs()
{
    boolean result = false;

    if (glyphs != null) result = true;

    return result;
}

/**
 * Obtain the currently installed array of glyphs.
 *
 * @return the installed glyph frames, or null.
 * @see #setGlyphs(Frame[])
 */
public Frame[] getGlyphs()
{
    return glyphs;
}

/**
 * Install the specified glyph array. If the array is still in its packed
 * form, its character codes and positions are decoded in place.
 *
 * @param inGlyphs the glyph frames to install, or null.
 *
 * @see #getGlyphs()
 */
public void setGlyphs(final Frame[] inGlyphs)
{
    // Glyphs [0], [1], [2] and [6] carry metrics and [3] carries the packed marker, so an
    // installed array needs at least seven entries.
    glyphs = inGlyphs;
    // a marker of 255 means the array has not been decoded yet
    if (glyphs != null && glyphs[3].trimHeight == 0xff)
    {

        // The marker is cleared first so a second call on the same array does not decode it again,
        // which would add the deltas twice.
        glyphs[3].trimHeight = 0;
        // Codes accumulate in a short, and each glyph adds (x << 8) + (y & 255): x = 1, y = 2 adds
        // 258. Deltas that are never negative keep the codes ascending, which the binary search in
        // findGlyph needs.
        short tmp = 0;
        for (int i = 0; i < glyphs.length; ++i)
        {
            Frame glyph = glyphs[i];
            // character codes are stored as deltas split into two bytes
            tmp += ((glyph.x) << 8) + ((glyph.y) & 255);
            // move the stored position into place
            glyph.x = glyph.offsetX;
            glyph.y = glyph.offsetY;
            // keep the decoded character code for lookup
            glyph.offsetX = tmp;
        }
    }
}

/**
 * Answer the glyph for the specified character, or null if there is none.
 *
 * @param id the character whose glyph is being obtained.
 * @return the glyph frame, or null if the character has no glyph.
 * @see #getGlyphs()
 */
public Frame findGlyph(final char id)
{
    Frame result = null;

    if (glyphs != null)
    {
        if (glyphMap != null)
        {
            // The map is only a shortcut; a miss still falls through to the binary search.
            result = (Frame) glyphMap.get(id);
        }

        if (result == null)
        {
            int cid, min, mid, max;

            min = 0;
            max = glyphs.length - 1;
            checkMax:
            for (; min <= max;)
            {
                // + binds tighter than >>, so this is (min + max) / 2.
                mid = min + max >> 1;
                // The code is read as a char to undo the short storage, so codes above 0x7FFF
                // still compare in ascending order.
                cid = (char) (glyphs[mid].offsetX);
                if (cid < id)
                    min = mid + 1; // search above
                else if (cid > id)
                    max = mid - 1; // search below
                else
                {
                    result = glyphs[mid]; // found
                    break checkMax;
                }
            }
        }
    }

    return result;
}

/**
 * Has no effect.
 *
 * @param i ignored.
 */
public void setLeading(int i)
{

}

/**
 * Answer the offset of the baseline from the top of a line of text.
 *
 * @return the baseline position of the glyphs or of the device font.
 */
public int getBaselinePosition()
{
    int result = 0;

    if (glyphs != null)
    {
        result = glyphs[1].trimHeight;
    }
    else if (font != null)
    {
        result = font.getBaselinePosition();
    }
    return result;
}

public boolean hasUnderline()
{
    boolean result = false;

    // The metric in glyphs[6] counts as present whenever it is nonzero; with no glyph array this
    // is always false.
    if (getUnderlineOffset() != 0) result = true;

    return result;
}

/**
 * Answer the metric stored in the seventh glyph, or 0 without glyphs.
 *
 * @return the stored value.
 */
private int getUnderlineOffset()
{
    int result = 0;

    if (glyphs != null)
    {
        result = glyphs[6].trimHeight;
    }

    return result;
}

/**
 * Answer the line height of the glyphs or of the device font.
 *
 * @return the height of the font.
 */
public int getHeight()
{
    int result = 0;

    if (glyphs != null)
    {
        result = (glyphs[0].trimHeight);
    }
    else if (font != null)
    {
        result = font.getHeight();
    }

    return result;
}

public int charWidth(char ch)
{
    // The single character goes through the shared buffer and overwrites whatever was copied there
    // before.
    ensureBuffer(1);
    charBuffer[0] = ch;
    return charsWidth(charBuffer, 0, 1);
}

public int stringWidth(String str)
{
    return rangeWidth(str, 0, str.length());
}

public int rangeWidth(String str, int offset, int length)
{
    // charBuffer is static and shared by every BitmapFont, so its contents are only valid until
    // the next measuring or drawing call.
    copyToBuffer(str, offset, length);
    return charsWidth(charBuffer, 0, length);
}

/**
 * Answer the advance width of a range of characters.
 * @param data the array that holds the characters being measured.
 * @param offset the index of the first character within the data array.
 * @param length the number of characters in the range.
 * @return int the pixel width of the range.
 */
public int charsWidth(char[] data, int offset, int length)
{
    int result = 0;

    if (glyphs != null)
    {
        int index, limit;
        Frame glyph;

        index = offset;
        limit = index + length;
        for (; index < limit; ++index)
        {
            glyph = findGlyph(data[index]);
            // A character with no glyph still advances the width by the default advance in
            // glyphs[2].
            result += ((glyph != null)
                    ? glyph.trimWidth
                    : glyphs[2].trimHeight);
        }
    }
    else
    {
        // A zero length is skipped without calling the device font.
        if (length != 0 && font != null) result = font.charsWidth(data, offset, length);
    }

    return result;
}

private int glyphLeftBearing(char[] data, int i)
{

    int result = 0;

    // Checking i keeps an empty range at the end of data from reading past the array; the result
    // is then 0.
    if (glyphs != null && i < data.length)
    {
        Frame glyph = findGlyph(data[i]);
        if (glyph != null)
        {
            result = glyph.x;
        }
    }

    return result;
}

/**
 * Answer the width of a range of characters up to the right edge of the last
 * glyph drawn, rather than the sum of their advances.
 *
 * @param data the array that holds the characters.
 * @param inOffset the index of the first character.
 * @param length the number of characters in the range.
 * @param kerning the left bearing of the first glyph; a negative value is
 * added to the width.
 *
 * @return the pixel width of the range.
 */
private int kernedWidth(final char[] data,
			final int inOffset,
			final int length,
			int kerning)
{
    int result;

    if (glyphs != null)
    {
        result = 0;

        int limit, trimWidth;

        Frame glyph;

        limit = length + inOffset;
        trimWidth = 0;
        for (int index = inOffset; index < limit; ++index)
        {
            glyph = findGlyph(data[index]);
            if (glyph != null)
            {
                // result is the right edge of the last glyph found: the pen position plus that
                // glyph's x and drawn width. Two glyphs with advance 6, x = 1 and width 4 give 5,
                // then 6 + 1 + 4 = 11. charsWidth gives 12 for the same pair. Missing glyphs move
                // the pen but never the result.
                result = trimWidth + glyph.x + glyph.width;
                trimWidth += glyph.trimWidth;
            }
            else
            {
                trimWidth += glyphs[2].trimHeight;
            }
        }

        // A negative bearing on the first glyph draws left of the pen, so its size is added: x =
        // -2 widens the result by 2.
        if (kerning < 0) result -= kerning;
    }
    else
    {
        result = charsWidth(data, inOffset, length);
    }

    return result;
}

/**
 * Answer the height of the whole string.
 */
public int stringHeight(String str)
{
    return rangeHeight(str, 0, str.length());
}

public int rangeHeight(String str, int offset, int length)
{
    copyToBuffer(str, offset, length);
    return charsHeight(charBuffer, 0, length);

}

/**
 * Answer the height of a range of characters.
 *
 * @param ch the array of characters containing the range.
 * @param inOffset the index of the first character of the range.
 * @param length the number of characters in the range.
 * @return the height of the glyphs in the range, or the device font height
 * if no glyph array is installed.
 */
public int charsHeight(final char[] ch,
			final int inOffset,
			final int length)
{
    int y = 0;

    if (needsOffset)
    {
        // The flag is cleared before measuring, so only this one call measures from the top of the
        // highest glyph.
        needsOffset = false;
        y = minTopOf(ch, inOffset, length);
    }

    return maxHeightOf(ch, inOffset, length, y);
}

/**
 * Answer the smallest glyph top within a range of characters.
 *
 * @param ch the array of characters that holds the range.
 * @param inOffset the index of the first character.
 * @param length the number of characters in the range.
 *
 * @return the smallest top, or 0 if no character has a glyph.
 */
private int minTopOf(final char[] ch,
		    final int inOffset,
		    final int length)
{
    int minTop = 0;

    if (glyphs != null)
    {
        minTop = Integer.MAX_VALUE;

        int limit;

        Frame glyph;

        limit = length + inOffset;

        for (int i = inOffset; i < limit; ++i)
        {
            glyph = findGlyph(ch[i]);
            if (glyph != null && minTop > glyph.y)
            {
                minTop = glyph.y;
            }
        }

        // If no glyph is found the sentinel remains, so it is reset and the height is measured
        // from zero.
        if (minTop == Integer.MAX_VALUE) minTop = 0;
    }

    return minTop;
}

/**
 * Answer the lowest glyph bottom within a range of characters, less the
 * given top.
 *
 * @param ch the array of characters that holds the range.
 * @param inOffset the index of the first character.
 * @param length the number of characters in the range.
 * @param inY the top from which the height is measured.
 *
 * @return the height of the range, or the device font height if no glyph
 * array is installed.
 */
private int maxHeightOf(final char[] ch,
			final int inOffset,
			final int length,
			final int inY)
{
    int maxHeight = 0;

    if (glyphs != null)
    {

        int maxBottom = 0;

        Frame glyph;
        int y;

        for (int i = inOffset; i < inOffset + length; ++i)
        {
            glyph = findGlyph(ch[i]);

            if (glyph != null)
            {
                y = glyph.y + glyph.height;
                if (maxBottom < y) maxBottom = y;
            }
        }

        // Tops at 2 and bottoms at 10 give 10 when measured from zero, or 8 with the offset. A
        // range with no glyphs gives 0.
        maxHeight = maxBottom - inY;
    }
    else
    {
        if (font != null) maxHeight = font.getHeight();
    }

    return maxHeight;
}

    /**
     * Render part of the specified string at the specified position. The
     * characters are copied into an internal buffer first.
     * @param g A graphics toolkit.
     * @param str the string holding the characters to be rendered.
     * @param inIndex the offset of the first character to be rendered
     * @param length the number of characters to be rendered.
     * @param x the horizontal coordinate of the anchor point of the string.
     * @param y the vertical coordinate of the anchor point of the string.
     * @param inAnchor the anchor, a combination of Graphics anchor constants.
     * @see javax.microedition.lcdui.Graphics#BOTTOM
     * @see javax.microedition.lcdui.Graphics#BASELINE
     * @see javax.microedition.lcdui.Graphics#RIGHT
     * @see javax.microedition.lcdui.Graphics#HCENTER
     */
    public void drawStringRange(final Graphics g,
    			 final String str,
    			 final int inIndex,
    			 final int length,
    			 final int x, final int y,
    			 final int inAnchor)
    {
        copyToBuffer(str, inIndex, length);
        drawChars(g, charBuffer, 0, length, x, y, inAnchor);
    }

    /**
     * Render the whole specified string at the specified position. The
     * characters are copied into an internal buffer first.
     * @param g A graphics toolkit.
     * @param str the string holding the characters to be rendered.
     * @param x the horizontal coordinate of the anchor point of the string.
     * @param y the vertical coordinate of the anchor point of the string.
     * @param inAnchor the anchor, a combination of Graphics anchor constants.
     * @see javax.microedition.lcdui.Graphics#BOTTOM
     * @see javax.microedition.lcdui.Graphics#BASELINE
     * @see javax.microedition.lcdui.Graphics#RIGHT
     * @see javax.microedition.lcdui.Graphics#HCENTER
     */
    public void drawStringAt(final Graphics g,
                               final String str,
                               final int x,final int y,
                               final int inAnchor)
    {
        int length = str.length();
        copyToBuffer(str, 0, length);
        drawChars(g, charBuffer, 0, length, x, y, inAnchor);
    }

    public void drawChars(final Graphics g,
                      final char[] data,
                      final int inOffset,
                      final int length,
                      final int x,
                      int y,
                      final int inAnchor) {

        int anchor = inAnchor;
        // BASELINE wins over BOTTOM, and with neither y is already the top. Both branches move y
        // to the top edge because all drawing below is anchored at the top.
        if ((anchor&Graphics.BASELINE) != 0) {
            y -= getBaselinePosition();
        } else if ((anchor&Graphics.BOTTOM) != 0) {
            y-= getHeight();
        }

        int xx = x;
        // RIGHT shifts by the full width, HCENTER by half of it
        if ((anchor&(Graphics.RIGHT|Graphics.HCENTER)) != 0) {
            int head = glyphLeftBearing(data, inOffset);
            // HCENTER is bit 1, so anchor & 1 shifts by one and halves the width, while RIGHT
            // shifts by zero. A width of 11 moves xx left by 11 for RIGHT and by 5 for HCENTER.
            // When glyphs[6] is nonzero the full advance sum is used instead of the kerned width.
            xx -= ((hasUnderline() ? charsWidth(data, inOffset, length) :
                       kernedWidth(data, inOffset, length, head))>>(anchor&1));
        }

        if(glyphs != null) {
            int dip = 0;
            int limit = length + inOffset;
            for (int i = inOffset; i < limit; ++i) {
                Frame glyph = findGlyph(data[i]);
                // Glyphs are drawn with no flips at the pen position; a missing glyph leaves a gap
                // of the default advance.
                if (glyph == null) {
                   xx += glyphs[2].trimHeight;
                } else {
                    glyph.renderAt(g, xx, y, 0);
                    dip = glyph.trimWidth;
                    xx += dip;
                }
            }
        } else {
                if (length != 0 && font != null) {
                    // The font and color are changed only when they differ. The caller's color is
                    // restored after drawing.
                    if (g.getFont() != font) g.setFont(font);
                    int color = 0;
                    if (useColor) {
                        color = g.getColor()&0x00FFFFFF;
                        if (color != this.color) g.setColor(this.color);
                    }
                    // x and y were already moved for the anchor, so the device draws from the top
                    // left.
                    g.drawChars(data, inOffset, length, xx, y, Graphics.TOP|Graphics.LEFT);
                    if (useColor && color != this.color) g.setColor(color);
            }
        }
    }

  /**************************************************************************
     * Allocate the internal array if it is shorter than the passed value.
     * @param length the required length of the array. The array is not
     * initialized.
     **/
    private void ensureBuffer(int length) {
        // The buffer only grows, and its old contents are not kept.
        if(charBuffer == null || charBuffer.length < length)
            charBuffer = new char[length];
    }

    /**************************************************************************
     * Copy the specified substring into the internal buffer.
     * @param str the string containing the substring to be copied.
     * @param offset of the first character of the substring to be copied.
     * @param length the number of characters in the substring to be copied.
     **/
    private void copyToBuffer(String str, int offset, int length) {
        ensureBuffer(length);
        // String.getChars throws if offset or length reaches outside str.
        str.getChars(offset, offset+length, charBuffer, 0);
    }

}
