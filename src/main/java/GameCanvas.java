/*
 * Runs a MIDP game on a full-screen canvas. start launches a thread whose loop hands lifecycle
 * events to handleState, takes a snapshot of the key arrays, calls refresh, repaints synchronously
 * and then sleeps out the rest of the minimum frame time. Key callbacks on the UI thread, and
 * showNotify, hideNotify and pause, write shared state only under the canvas lock. The loop copies
 * that state once a frame, so a subclass sees the same key state for the whole frame. Saves use
 * one record per store named "rec" plus an id, packed and unpacked by static big-endian cursors
 * over recordBytes and writeBuffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Framework base of the game: a full-screen canvas with the game loop, the
 * key state of each frame, the record store and the byte helpers of the save.
 */
public class GameCanvas extends Canvas implements Runnable {

    public static GameCanvas imageFactory;

    /**
     * Read cursor: readInt and readBoolean consume recordBytes from recordPos and advance it, so
     * the caller sets both before reading.
     */
    public static byte[] recordBytes;
    public static int recordPos;
    /**
     * Write cursor for writeInt and writeBoolean; nothing grows writeBuffer, so it must already be
     * large enough for all bytes written from writePos.
     */
    public static byte[] writeBuffer;
    public static int writePos;

    private MIDlet midlet;
    private boolean running;
    private boolean started;
    private boolean shownOnce;
    /**
     * The lifecycle event waiting for the loop, or -1 for none. A newer event replaces one the
     * loop has not taken yet, so a hide followed by a show within one frame reaches handleState
     * only as the show.
     */
    private int pendingState = -1;

    private int minFrameTime;
    private int maxFrameTime;
    /**
     * Milliseconds summed over frames until resetElapsedTime is called; getElapsedTime reports it
     * capped at maxFrameTime.
     */
    private int elapsed;

    // key state by key code: latched between frames, read from the frame copy
    private boolean[] down = new boolean[64];
    /**
     * wentDown and cameUp latch edges from the key callbacks until the loop clears them, so a
     * press and a release between two frames are both seen.
     */
    private boolean[] wentDown = new boolean[64];
    private boolean[] cameUp = new boolean[64];
    private boolean[] held = new boolean[64];
    /**
     * The loop's per-frame copies, read without locking by isHeld, isPressed and isFired; only the
     * loop thread writes them.
     */
    private boolean[] pressed = new boolean[64];
    private boolean[] fired = new boolean[64];

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        imageFactory = this;
        setFullScreenMode(true);
    }

    /** Starts the game loop. */
    public void start() {
        running = true;
        new Thread(this).start();
    }

    /** The MIDlet was paused. */
    public void pause() {
        // Queued like a hide, so the loop calls handleState(2) on its own thread at the next
        // frame.
        setPendingState(2);
    }

    /** The MIDlet is destroyed: the loop ends. */
    public void destroy() {
        running = false;
    }

    public void run() {
        // The start hook runs before started is set, so paint and handleKey ignore the canvas
        // until it returns.
        handleState(0);
        started = true;
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Grows by the real gap between frame starts, sleep included; frames starting at 1000
            // and 1040 add 40.
            elapsed += (int) (now - last);
            last = now;
            int state;
            // The event is taken and the keys copied under the lock the key callbacks use, so no
            // press lands half-way through the copy.
            synchronized (this) {
                state = pendingState;
                pendingState = -1;
                for (int i = 0; i < 64; i++) {
                    held[i] = down[i];
                    pressed[i] = wentDown[i];
                    fired[i] = cameUp[i];
                    // Edges are cleared after the copy, so pressed and fired last exactly one
                    // frame. A press plus a release in one frame gives pressed and fired true with
                    // held false.
                    wentDown[i] = false;
                    cameUp[i] = false;
                }
            }
            // Every show, first or later, is followed by event 5, so the music hook runs after
            // each one.
            if (state == 1 || state == 3) {
                handleState(state);
                handleState(5);
            } else if (state == 2) {
                handleState(2);
            }
            // A handler may have ended the MIDlet through changeState(3); leaving here skips
            // drawing after notifyDestroyed.
            if (!running)
                break;
            refresh();
            repaint();
            // serviceRepaints waits until paint has run, so the frame time measured next includes
            // drawing.
            serviceRepaints();
            long spent = System.currentTimeMillis() - now;
            // Only a short frame sleeps: with minFrameTime 50 and 20 ms spent, it sleeps 30.
            if (spent < minFrameTime) {
                try {
                    Thread.sleep(minFrameTime - spent);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private synchronized void setPendingState(int state) {
        pendingState = state;
    }

    /** Hook: 0 start, 1 first shown, 2 hidden or paused, 3 shown again, 5 music. */
    public void handleState(int event) {
    }

    /** 3 ends the MIDlet. */
    public void changeState(int state) {
        // running is cleared before notifyDestroyed, so the loop stops at its next check.
        if (state == 3) {
            running = false;
            midlet.notifyDestroyed();
        }
    }

    /** Hook: called once a frame before the repaint. */
    public void refresh() {
    }

    /** Hook: draws the frame. */
    public void paintGame(Graphics g) {
    }

    /** Hook: each raw key press. */
    public void handleKey(int keyCode) {
    }

    protected void paint(Graphics g) {
        if (started)
            paintGame(g);
    }

    protected void showNotify() {
        // The first show gives 1 and every later one gives 3.
        setPendingState(shownOnce ? 3 : 1);
        shownOnce = true;
    }

    protected void hideNotify() {
        setPendingState(2);
    }

    public void setMinFrameTime(int millis) {
        minFrameTime = millis;
    }

    public void setMaxFrameTime(int millis) {
        maxFrameTime = millis;
    }

    public int getElapsedTime() {
        // With maxFrameTime 100 and 250 ms elapsed, this returns 100; while maxFrameTime is still
        // 0, it returns 0 for any positive elapsed time.
        return elapsed > maxFrameTime ? maxFrameTime : elapsed;
    }

    public void resetElapsedTime() {
        elapsed = 0;
    }

    // ---- keys ----

    /** 1 up, 6 down, 2 left, 5 right, 8 fire, 16..25 keys 0..9, 27 left soft, 29 right soft. */
    private int codeOf(int keyCode) {
        // A digit key maps to 16 plus the digit, so KEY_NUM7 gives 23.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 16 + keyCode - KEY_NUM0;
        if (keyCode == -6)
            return 27;
        if (keyCode == -7)
            return 29;
        int action = 0;
        // getGameAction throws for a code the device does not know. action then stays 0, which
        // matches no accepted action, so the result is -1.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // Only UP, DOWN, LEFT, RIGHT and FIRE pass, with MIDP's values 1, 6, 2, 5 and 8, so every
        // code stays below 64.
        return action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE ? action : -1;
    }

    protected void keyPressed(int keyCode) {
        int code = codeOf(keyCode);
        if (code >= 0) {
            synchronized (this) {
                down[code] = true;
                wentDown[code] = true;
            }
        }
        // handleKey gets the raw key code, even for keys codeOf rejects, but only once the start
        // hook has returned.
        if (started)
            handleKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        int code = codeOf(keyCode);
        if (code >= 0) {
            synchronized (this) {
                down[code] = false;
                cameUp[code] = true;
            }
        }
    }

    public boolean isPressed(byte code) {
        // Reads the frame copy, so it is true for one frame per press; code must lie in 0..63.
        return pressed[code];
    }

    public boolean isHeld(byte code) {
        return held[code];
    }

    public boolean isFired(byte code) {
        return fired[code];
    }

    // ---- records ----

    public byte[] readRecord(int id) {
        try {
            // Opened without being created, so a store that was never written throws and the catch
            // returns null.
            RecordStore rs = RecordStore.openRecordStore("rec" + id, false);
            // Only record 1 is used, the first id RMS assigns; an empty store gives null.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public void writeRecord(int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("rec" + id, true);
            // The first write adds record 1 and later writes overwrite it, keeping one record per
            // store; any failure is swallowed.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            // Closing in finally means the store is closed even after a failed add or set.
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (recordBytes[recordPos++] & 255);
        return v;
    }

    public static boolean readBoolean() {
        return recordBytes[recordPos++] != 0;
    }

    public static void writeInt(int v) {
        for (int i = 24; i >= 0; i -= 8)
            writeBuffer[writePos++] = (byte) (v >> i);
    }

    public static void writeBoolean(boolean v) {
        writeBuffer[writePos++] = (byte) (v ? 1 : 0);
    }

    // ---- pixels and names ----

    public static void getRgb(Image image, int[] pixels, int offset, int scan, int x, int y, int w, int h) {
        image.getRGB(pixels, offset, scan, x, y, w, h);
    }

    public static void drawRgb(Graphics g, int[] pixels, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(pixels, offset, scan, x, y, w, h, alpha);
    }

    public static void appendNumber(StringBuffer sb, int n) {
        sb.append(n);
    }

    /** A mutable image filled with the colour. */
    public Image createBuffer(int w, int h, boolean cached, int colour) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(colour);
        // Fills the whole w by h area, so the buffer starts in this colour instead of the white a
        // new mutable image has.
        g.fillRect(0, 0, w, h);
        return img;
    }
}
