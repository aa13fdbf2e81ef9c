/*
 * Plays frame sequences from a SpriteSheet. setSequence unpacks a sequence's frame count, data
 * offset and repeat count. advance spends elapsed time on per-frame durations and moves the sprite
 * by each frame's motion offset, and paint draws the frame that advance chose. Sequence cells,
 * frame durations and packed per-frame words all live in arrays of the engine, so setEngine must
 * come before setSequence. Bounds, quad collection and size queries all resolve the current frame
 * id through those same engine arrays.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Widget
{
    private SpriteSheet engine;
    private FrameRef frameRef;


    /**
     * Stays -1 until setSequence runs; it is also the key for the lazily fetched frameRef.
     */
    private short sequenceId = -1;
    private char frameCount;
    private char dataOffset;
    /**
     * Time already spent inside the current frame, carried by advance from one call to the next.
     */
    private char timeAccum;
    private short frameIndex;
    /**
     * The frame that is actually drawn; it can lag behind frameIndex while a higher-tier frame is
     * held until paint.
     */
    private short currentFrame;
    /**
     * Motion offset of the last applied frame, used to turn the absolute per-frame offsets into
     * step deltas.
     */
    private short prevDx, prevDy;
    /**
     * Signed 6-bit count taken from the sequence cell: a positive value counts the loops left, 0
     * means stopped, and a negative value never counts down, so the sequence loops forever.
     */
    private byte  repeats;
    private byte  tier;

    public byte   transform;
    public byte   layer = -1; 
    public short  x, y;
    public short  prevX, prevY;

    
    public boolean collidesWith(AnimatedSprite other)
    {
        return overlaps(x, y, transform, layer, other, other.x, other.y, other.transform, other.layer);
    }

    public boolean getBounds(SpriteRect out) { return fillBounds(out, x, y, transform); }

    /**
     * Only the first quad that collectQuads returns for this sprite's layer is used. It passes
     * through the static Widget.scratchA buffer, shared by all widgets, and is then shifted by the
     * reference point. out.width is zeroed first, so a miss leaves an empty rectangle.
     */
    public boolean fillBounds(SpriteRect out, int refX, int refY, int transform) {
        out.width = 0;
        boolean found = false;
        if (this.frameCount > 0) {
            if (scratchA == null) Widget.scratchA = SpriteRect.ensureArray(scratchA, 1);
            int count = this.engine.collectQuads(getFrameId(), transform, Widget.scratchA, this.layer);
            found = count > 0;
            if (found) {
                Widget.scratchA[0].copyTo(out);
                out.x += refX;
                out.y += refY;
            }
        }
        return found;
    }

    
    public int collectInto(int transform, SpriteRect[] rects, int type)
    {
        int count = 0;
        if (frameCount > 0) {
            count = engine.collectQuads(getFrameId(), transform, rects, type);
        }
        return count;
    }

    
    public int getSpan()
    {
        int count = 0;
        if (frameCount > 0)
            count = engine.getPartCount(getFrameId());
        return count;
    }


    /**
     * Bits 0-9 of the cell give the frame count, bits 10-15 the signed repeat count and bits 16-31
     * the offset into partRefs and partIds. For example, repeat bits 000011 give repeats 3 and
     * 111111 give -1. Clearing frameRef makes getFrameRef fetch the new sequence's frame.
     */
    public void setSequence(int id)
    {
        sequenceId = (short) id;
        frameRef = null;
        int cell = engine.cells[id];
        frameCount = (char) (cell & 0x03FF);
        dataOffset = (char) (cell >>> 16);
        repeats =  (byte) ((cell << 16) >> 26);
        setFrame(0);
        // These are reset after setFrame, so the first advance also applies frame 0's own offset
        // to x and y.
        prevDx = 0;
        prevDy = 0;
    }

    public int getSequenceId() { return sequenceId; }

  
    public void setFrame(int index)
    {
        // packed entry: frame id in the top 10 bits, then signed 10-bit dx and dy
        int packed = engine.partRefs[dataOffset + index];
        int x_ = packed << 10 >> 22;
        int y_ = packed << 20 >> 22;
        timeAccum = 0;
        prevDx = (short) x_;
        prevDy = (short) y_;
        frameIndex = (short) index;
        currentFrame = frameIndex;
        // Tier comes from bits 6-7 of the frame's partIds entry; the low 6 bits of the same entry
        // index the frame's duration in extras.
        tier = (byte) ((engine.partIds[dataOffset + currentFrame] >> 6) & 3);
    }

    public int getFrameIndex() { return frameIndex; }
    public int getFrameCount() { return frameCount; }

 
    public boolean advance(int delta)
    {
        // A stopped sequence still records prevX/prevY, so callers comparing old and new positions
        // see no movement.
        if (repeats == 0) {
            prevX = x;
            prevY = y;
            return false;
        }
        if (frameCount == 0) return false;

        int remaining = delta + timeAccum;
        short startFrame = frameIndex;
        char frameTime;

        while (true) {
            // Consumes whole frame durations. Example: timeAccum 30, delta 50 and durations 40
            // then 60 give remaining 80, which covers frame 0 and leaves 40 inside frame 1.
            if (remaining >= (frameTime = engine.extras[engine.partIds[dataOffset + frameIndex] & 0x3F])) {
                remaining -= frameTime;
                if (++frameIndex == frameCount) {
                    // On the last pass of a counted sequence, the sprite stays on its final frame
                    // with that frame's full duration used up, so the interpolation below is
                    // skipped and it ends exactly on that frame's offset.
                    if (repeats > 0 && --repeats == 0) {
                        frameIndex--;
                        remaining = frameTime;
                        break;
                    }
                    frameIndex = 0;
                    // Offsets are positions within one cycle, so wrapping rebases prevDx/prevDy by
                    // the last frame's offset, and frame 0 then continues from where the cycle
                    // ended.
                    int last = engine.partRefs[dataOffset + frameCount - 1];
                    prevDx -= last << 10 >> 22;
                    prevDy -= last << 20 >> 22;
                }
                int nextTier = (engine.partIds[dataOffset + frameIndex] >> 6) & 3;
                // A lower-tier frame reached while a higher tier is pending is passed over without
                // becoming currentFrame. tier only drops when paint clears it, so the higher-tier
                // frame stays on display until the next paint.
                if (tier > nextTier) continue;
                tier = (byte) nextTier;
                startFrame = frameIndex;
                // Tier 3 stops time consumption here even if remaining would cover more frames;
                // the leftover time carries into the next call.
                if (nextTier == 3) break;
            } else break;
        }

        int packed = engine.partRefs[dataOffset + frameIndex];
        int x_ = packed << 10 >> 22;
        int y_ = packed << 20 >> 22;

        // Interpolates only when the frame's low two bits are set and a following frame will
        // actually be played.
        if ((packed & 3) > 0 && repeats != 0 && (frameIndex + 1 != frameCount || repeats != 1)) {
            int baseDx, baseDy, nextIndex;
            // Because the wrap to frame 0 rebases offsets, frame 0's offset is added to the
            // current one to stay in the same coordinates.
            if (frameIndex + 1 == frameCount) {
                baseDx = x_;
                baseDy = y_;
                nextIndex = 0;
            } else {
                baseDx = 0;
                baseDy = 0;
                nextIndex = frameIndex + 1;
            }
            int next = engine.partRefs[dataOffset + nextIndex];
            int nextDx = baseDx + (next << 10 >> 22);
            int nextDy = baseDy + (next << 20 >> 22);
            // 12-bit fixed-point fraction of the frame that has elapsed: remaining 25 of a
            // duration of 100 gives 1024, which moves the offset a quarter of the way to the next
            // one.
            int frac = (remaining << 12) / frameTime;
            x_ += ((nextDx - x_) * frac) >> 12;
            y_ += ((nextDy - y_) * frac) >> 12;
        }

        int deltaX = x_ - prevDx;
        int deltaY = y_ - prevDy;
        timeAccum = (char) remaining;
        prevDx = (short) x_;
        prevDy = (short) y_;
        currentFrame = (short) startFrame;

        prevX = x;
        prevY = y;
        // Motion follows the sprite's transform: value 4 swaps the deltas between axes, and values
        // 2 and 1 negate them, so a mirrored sprite moves the mirrored way.
        if (transform == 0) {
            x += deltaX;
            y += deltaY;
        } else if ((transform & 4) == 0) {
            x += (transform & 2) == 0 ? deltaX : -deltaX;
            y += (transform & 1) == 0 ? deltaY : -deltaY;
        } else {
            x += (transform & 1) == 0 ? deltaY : -deltaY;
            y += (transform & 2) == 0 ? deltaX : -deltaX;
        }

        // True while the sequence is still running; false once a counted sequence has finished.
        return repeats != 0;
    }

    // ---- render methods ----

    public void paint(Graphics g)
    {
        if (engine != null && frameCount != 0) {
            // Draws the frame held in currentFrame, then clears tier so that advance may move on
            // to lower-tier frames.
            int refFrame = engine.partRefs[dataOffset + currentFrame] >>> 22;
            engine.paint(g, refFrame, x, y, transform);
            tier = 0;
        }
    }

    /**
     * XOR combines the extra transform with the sprite's own, and applying it a second time
     * restores it, just as the position offset is undone after paint; paint still clears tier.
     */
    public void renderAt(Graphics g, int dx, int dy, int transform)
    {
        x += dx;
        y += dy;
        this.transform = (byte) (this.transform ^ transform);
        paint(g);
        x -= dx;
        y -= dy;
        this.transform = (byte) (this.transform ^ transform);
    }

    // ---- Widget size delegation ----

    public FrameRef getFrameRef() { if (frameRef == null) { frameRef = engine.getAltFrame(sequenceId);  } return frameRef; }

    public int getLeft(int transform) { return getFrameRef().getLeft(transform); }
    public int getTop(int transform) { return getFrameRef().getTop(transform); }
    public int getPrefWidth(int transform) { return getFrameRef().getPrefWidth(transform); }
    public int getPrefHeight(int transform) { return getFrameRef().getPrefHeight(transform); }

    public int getFrameId() { return engine.partRefs[dataOffset + currentFrame] >>> 22; }

    public FrameRef getFrame() { return engine.getFrame(getFrameId()); }

    // ---- position ----

    public int getX() { return x; }
    /**
     * Values outside the short range wrap when cast.
     */
    public void setX(int x) { this.x = (short) x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = (short) y; }
    public void setTransform(int t) { this.transform = (byte) t; }

    public SpriteSheet getEngine() { return this.engine; }
    public void setEngine(SpriteSheet engine) { this.engine = engine; }
}
