/*
 * Word-wraps a string to a pixel width with a BitmapFont and draws the resulting lines. layout
 * must run before drawText: it scans the text twice, first counting lines and then recording each
 * line's start and length as a pair in lineBounds, which drawText walks to draw only the lines
 * that fall inside the clip. reset clears the text and restores the default break characters.
 */
import javax.microedition.lcdui.Graphics;

public class Label {
    /**
     * Break candidates when a line overflows: a space is dropped at the break, while '@' and '-'
     * stay at the end of the line.
     */
    private static final char[] defaultBreaks = new char[]{' ', '@', '-'};
    private GameCanvas pixelOps;
    private int leading;
    private String text;
    /**
     * One (start, length) pair per line, stored as short, so positions fit only up to 32767.
     */
    private short[] lineBounds;
    private char[] breaks;
    private int maxWidth;
    private BitmapFont font;
    private int fontHeight;
    private int alpha = 255;

    public Label(GameCanvas canvas) {
        this.pixelOps = canvas;
        this.reset();
    }

    public void drawText(Graphics g, int x, int y, int anchor) {
        if (this.text == null) {
            return;
        }
        if (this.font.hasGlyphs() && this.alpha != 255) {
            Label.setAllAlpha(this.font.getGlyphs(), this.alpha);
        }
        int curY = y;
        int curX = x;
        // Anchor bit 1 centres within maxWidth and bit 8 right-aligns, matching Graphics.HCENTER
        // and Graphics.RIGHT.
        curX = (anchor & 1) == 1 ? (curX += this.maxWidth >> 1) : ((anchor & 8) == 8 ? (curX += this.maxWidth) : curX);
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int lineH = this.getLineHeight();
        int clipBottom = clipY + clipH;
        int startLine = 0;
        // Skips lines wholly above the clip: y 10, clipY 50 and line height 12 give startLine 3,
        // starting at y 46.
        if (y < clipY) {
            startLine = (clipY - y) / lineH;
            curY += startLine * lineH;
        }
        int i = startLine << 1;
        int count = this.lineBounds.length;
        while (i < count && curY <= clipBottom) {
            short lineStart = this.lineBounds[i];
            short lineLen = this.lineBounds[i + 1];
            // Empty lines, such as a blank line between two line breaks, are not drawn but still
            // take their height.
            if (lineLen > 0) {
                this.font.drawStringRange(g, this.text, lineStart, lineLen, curX, curY, anchor);
            }
            curY += lineH;
            i += 2;
        }
    }

    public int layout(BitmapFont font, String str, int maxWidth) {
        this.text = str;
        this.maxWidth = maxWidth;
        int len = str.length();
        this.font = font;
        this.fontHeight = this.font.getHeight();
        short[] lineInfo = null;
        // first pass counts the lines, second pass fills in start and length of each
        for (int pass = 0; pass < 2; ++pass) {
            int lineIdx = 0;
            int pos = 0;
            while (pos < len) {
                int breakPos = 0;
                int lineEnd = pos;
                int skip = 1;
                int totalW = 0;
                scan : while (totalW <= maxWidth && lineEnd < len) {
                    char thisChar = str.charAt(lineEnd);
                    // A single space at the start of a line is dropped, not measured.
                    if (pos == lineEnd && thisChar == ' ') {
                        ++pos;
                        if (++lineEnd >= len) break;
                        thisChar = str.charAt(lineEnd);
                    }
                    switch (thisChar) {
                        case '\r': {
                            int crIncr = 1;
                            // CR LF counts as one break, and both characters are consumed.
                            if (lineEnd + 1 < len && str.charAt(lineEnd + 1) == '\n') {
                                crIncr = 2;
                            }
                            breakPos = 1;
                            skip = crIncr;
                            break scan;
                        }
                        case '\n': {
                            breakPos = 1;
                            skip = 1;
                            break scan;
                        }
                    }
                    int w = this.font.charWidth(thisChar);
                    // The first measured character is taken even if wider than maxWidth, so each
                    // line advances and the scan ends.
                    if (totalW + w <= maxWidth || lineEnd == pos) {
                        totalW += w;
                        ++lineEnd;
                        continue;
                    }
                    break;
                }
                if (breakPos == 0 && lineEnd < len) {
                    int bestBreak = -1;
                    for (int i = 0; i < this.breaks.length; ++i) {
                        int pos2 = StringUtil.lastIndexOfChar(str, this.breaks[i], pos + 1, lineEnd);
                        // Keeps the latest candidate, ignoring a hyphen that is followed by a
                        // digit.
                        if (bestBreak >= pos2 || this.breaks[i] == '-' && pos2 + 1 < len && Character.isDigit(str.charAt(pos2 + 1))) continue;
                        bestBreak = pos2;
                    }
                    // With 10 pixels per character and maxWidth 60, "abc defgh" stops after 'e',
                    // the space at 3 wins, the line is "abc" and the next line starts at 4.
                    if (bestBreak != -1 && bestBreak > pos && bestBreak < lineEnd) {
                        if (str.charAt(bestBreak) == ' ') {
                            breakPos = 1;
                            lineEnd = bestBreak;
                        } else {
                            lineEnd = bestBreak + 1;
                        }
                    }
                }
                if (lineInfo != null) {
                    lineInfo[lineIdx] = (short)pos;
                    lineInfo[lineIdx + 1] = (short)(lineEnd - pos);
                }
                lineIdx += 2;
                pos = lineEnd + (breakPos != 0 ? skip : 0);
            }
            // After the counting pass, the array is sized to the number of pairs for the filling
            // pass.
            if (lineInfo != null) continue;
            lineInfo = new short[lineIdx];
        }
        this.lineBounds = lineInfo;
        return this.getLineCount();
    }

    public void setLeading(int leading) {
        this.leading = leading;
    }

    public int getLineCount() {
        return this.lineBounds.length >> 1;
    }

    public int getLineHeight() {
        return this.fontHeight + this.leading;
    }

    public void reset() {
        this.text = null;
        this.leading = 0;
        this.fontHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineBounds = new short[0];
        this.breaks = defaultBreaks;
    }

    private static void setAllAlpha(Frame[] glyphs, int alpha) {
        Frame.expandFrames(glyphs);
        for (int i = 0; i < glyphs.length; ++i) {
            glyphs[i].setAlpha(alpha);
        }
    }
}
