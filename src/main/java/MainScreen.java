/*
 * Runs a stage-selection screen in two phases. While introMode is set, each update performs one
 * step of init, spreading the loading of fonts, texts, sprite sheets and frame layouts over
 * thirteen calls; the fourteenth call clears introMode. During loading, paint shows only one
 * placeholder frame on grey. After loading, update animates the cursor and paint lays out six
 * stage cells, the selected stage's number and cost, and two bottom labels, all placed by
 * rectangles taken from the center frame. keyEvent moves the selection among unlocked stages, or
 * opens a level or the main menu.
 */
import javax.microedition.lcdui.Graphics;

public class MainScreen extends BaseScreen {
    private int screenWidth;
    private int screenHeight;
    boolean flag;
    private BitmapFont mainFont;
    private BitmapFont infoFont;
    private Frame[] fontParts;
    private Frame[] infoFontParts;
    private int stepSize = 1;
    private int maxSteps = 32;
    private ScreenManager game;
    private Frame[] mainParts;
    private FrameRef mainFrame;
    private AnimatedSprite cursor;
    private SpriteRect[] mainQuads;
    private FrameRef[] rowFrames;
    private FrameRef[] cellFrames;
    private FrameRef[] dimFrames;
    /**
     * Index of the highlighted cell, 0 to 5; it also indexes costs and is painted as the stage
     * number.
     */
    private int selected;
    /**
     * Set by each accepted move and cleared only by event type 2, so one held key moves the
     * selection by a single cell.
     */
    private boolean moveLocked;
    /**
     * 5 minus the number of consecutively unlocked stages from stage 1, fixed in init step 8. Cell
     * i counts as beyond the unlocked range when i + offset exceeds 5.
     */
    private int offset;
    private Strings[] texts;
    private SpriteRect[][] rowQuads;
    private SpriteSheet tiles;
    private SpriteSheet rowLayout;
    private SpriteSheet slotLayout;
    private boolean introMode;
    private int initStep;
    private Frame[] introParts;
    private int language;
    private boolean music;
    /**
     * Per-cell cost shown beside the selection, filled in init step 9; cell 0 costs 0.
     */
    int[] costs;
    int centerY;
    private boolean musicOn;
    private FrameRef headerFrame;
    private FrameRef centerFrame;
    private FrameRef footerFrame;
    private SpriteRect[] headerQuads;
    private SpriteRect[] centerQuads;
    private SpriteRect[] footerQuads;

    /**
     * language and both music flags are primitives copied once, so later changes in the manager or
     * the save are not seen here. introParts is loaded now because paint needs it before init has
     * run.
     */
    public MainScreen(ScreenManager game) {
        this.game = game;
        this.screenWidth = 240;
        this.screenHeight = 299;
        this.flag = false;
        this.language = game.language;
        this.music = game.music;
        this.musicOn = game.save.isMusic();
        this.initStep = 0;
        this.introMode = true;
        this.introParts = Resources.loadFrames(10243);
        this.centerY = this.screenHeight / 2;
    }

    /**
     * Each call runs the case for initStep and then increments it, so steps always run in order.
     * Later steps use earlier results: step 3 needs mainFrame from step 2, step 5 needs rowLayout
     * from step 4, and step 8 needs slotLayout from step 7.
     */
    public void init() {
        switch (this.initStep) {
            case 0:
                this.fontParts = Resources.loadFrames(8205);
                this.infoFontParts = Resources.loadFrames(8207);
                this.mainFont = new BitmapFont();
                this.infoFont = new BitmapFont();
                this.mainFont.setGlyphs(this.fontParts);
                this.mainFont.setLeading(0);
                this.infoFont.setGlyphs(this.infoFontParts);
                this.infoFont.setLeading(0);
                this.initStep++;
                break;
            case 1:
                this.texts = new Strings[5];
                for (int i = 0; i < 5; i++) {
                    this.texts[i] = Resources.loadString(2048 + i);
                }
                this.initStep++;
                break;
            case 2:
                this.mainParts = Resources.loadFrames(8201);
                this.tiles = Resources.loadPack(8192);
                this.tiles.setParts(this.mainParts);
                this.mainFrame = this.tiles.getFrame(0);
                this.initStep++;
                break;
            case 3:
                int spanCount = this.mainFrame.getSpan();
                this.mainQuads = new SpriteRect[spanCount];
                for (int i = 0; i < spanCount; i++) {
                    this.mainQuads[i] = new SpriteRect();
                }
                this.mainFrame.collect(0, this.mainQuads);
                this.initStep++;
                break;
            case 4:
                this.cursor = new AnimatedSprite();
                this.cursor.setEngine(this.tiles);
                this.cursor.setSequence(0);
                this.cursor.setX(this.screenWidth / 2);
                this.cursor.setY(0);
                Frame[] parts = Resources.loadFrames(8203);
                this.rowLayout = Resources.loadPack(8194);
                this.rowLayout.setParts(parts);
                this.initStep++;
                break;
            case 5:
                this.rowFrames = new FrameRef[2];
                for (int i = 0; i < 2; i++) {
                    this.rowFrames[i] = this.rowLayout.getFrame(i);
                }
                // Each row frame yields a single rectangle; paint uses its y and height to place
                // the bottom labels.
                this.rowQuads = new SpriteRect[2][1];
                for (int i = 0; i < 2; i++) {
                    this.rowQuads[i][0] = new SpriteRect();
                    this.rowFrames[i].collect(0, this.rowQuads[i]);
                }
                this.initStep++;
                break;
            case 6:
                // Does no work but still takes one update call.
                this.initStep++;
                break;
            case 7:
                Frame[] parts2 = Resources.loadFrames(8202);
                this.slotLayout = Resources.loadPack(8193);
                this.slotLayout.setParts(parts2);
                this.initStep++;
                break;
            case 8:
                // Counts unlocked stages from stage 1 and stops at the first locked one. Example:
                // stages 1 and 2 unlocked and stage 3 locked gives offset 3, so cells 3 to 5 use
                // frames 14 to 16 and the selection stops at cell 2.
                this.offset = 5;
                for (int i = 1; i < 6 && !game.isStageLocked(i); i++) {
                    this.offset--;
                }
                this.selected = 0;
                this.moveLocked = false;
                this.cellFrames = new FrameRef[6];
                this.dimFrames = new FrameRef[6];
                // Cell 0 always uses frame 0. A cell beyond the unlocked range uses frame 11 + i
                // and the others use frame i; every cell gets frame 6 + i as its dimmed variant.
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        this.cellFrames[i] = this.slotLayout.getFrame(0);
                    } else if (i + this.offset >= 6) {
                        this.cellFrames[i] = this.slotLayout.getFrame(11 + i);
                    } else {
                        this.cellFrames[i] = this.slotLayout.getFrame(i);
                    }
                    this.dimFrames[i] = this.slotLayout.getFrame(6 + i);
                }
                Resources.releaseCache();
                this.initStep++;
                break;
            case 9:
                this.costs = new int[6];
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        this.costs[i] = 0;
                    } else {
                        // parseInt is 24, so each cost reduces to (17280 * i + 80) / 10, that is
                        // 1728 * i + 8: 1736 for cell 1 and 3464 for cell 2. The 80 comes from
                        // screenWidth / 3.
                        int parseInt = Integer.parseInt("g24".substring(1));
                        this.costs[i] = ((((5 * i * 6) + (((5 * i) * 6) / 5)) * 20 * parseInt) + (this.screenWidth / 3)) / 10;
                    }
                }
                this.initStep++;
                break;
            case 10:
                // getFrame caches its results, so headerFrame is the same object as mainFrame from
                // step 2.
                this.headerFrame = this.tiles.getFrame(0);
                this.headerQuads = new SpriteRect[this.headerFrame.getSpan()];
                for (int i = 0; i < this.headerFrame.getSpan(); i++) {
                    this.headerQuads[i] = new SpriteRect();
                }
                this.headerFrame.collect(0, this.headerQuads);
                this.initStep++;
                break;
            case 11:
                this.centerFrame = this.tiles.getFrame(1);
                this.centerQuads = new SpriteRect[this.centerFrame.getSpan()];
                for (int i = 0; i < this.centerFrame.getSpan(); i++) {
                    this.centerQuads[i] = new SpriteRect();
                }
                this.centerFrame.collect(0, this.centerQuads);
                this.initStep++;
                break;
            case 12:
                this.footerFrame = this.tiles.getFrame(2);
                this.footerQuads = new SpriteRect[this.footerFrame.getSpan()];
                for (int i = 0; i < this.footerFrame.getSpan(); i++) {
                    this.footerQuads[i] = new SpriteRect();
                }
                this.footerFrame.collect(0, this.footerQuads);
                this.initStep++;
                // The next call reaches the default case and ends introMode.
                Resources.releaseCache();
                break;
            default:
                this.introMode = false;
                break;
        }
    }

    public void update(int deltaTime) {
        // During loading deltaTime is ignored, so the cursor animation only starts counting time
        // once loading is finished.
        if (this.introMode) {
            init();
            return;
        }
        this.cursor.advance(deltaTime);
    }

    public void paint(Graphics g) {
        g.setColor(90, 90, 90);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.introMode) {
            this.introParts[0].renderAt(g, this.screenWidth / 2, this.screenHeight / 2, 0);
            return;
        }
        this.headerFrame.renderAt(g, this.screenWidth / 2, 0, 0);
        this.centerFrame.renderAt(g, this.screenWidth / 2, this.screenHeight / 2, 0);
        this.cursor.paint(g);
        // Cells beyond the unlocked range and the selected cell use the full frame, and other
        // cells use the dimmed one. Each cell is centred on its centerQuads rectangle, measured
        // from the screen centre, so the center frame must provide at least eight rectangles;
        // rectangles 6 and 7 place the info text.
        for (int i = 0; i < 6; i++) {
            if (this.offset + i > 5) {
                this.cellFrames[i].renderAt(g, this.centerQuads[i].x + (this.screenWidth / 2) + (this.centerQuads[i].width / 2), ((this.screenHeight / 2) + this.centerQuads[i].y), 0);
            } else if (this.selected == i) {
                this.cellFrames[i].renderAt(g, this.centerQuads[i].x + (this.screenWidth / 2) + (this.centerQuads[i].width / 2), ((this.screenHeight / 2) + this.centerQuads[i].y), 0);
            } else {
                this.dimFrames[i].renderAt(g, this.centerQuads[i].x + (this.screenWidth / 2) + (this.centerQuads[i].width / 2), ((this.screenHeight / 2) + this.centerQuads[i].y), 0);
            }
        }
        // Rectangle 6 holds a right-aligned label and the selected number; rectangle 7 holds a
        // left-aligned label and the cost with a suffix. texts has five entries, so language must
        // be 0 to 4.
        this.infoFont.drawStringAt(g, this.texts[this.language].getString(12), this.centerQuads[6].x + (this.screenWidth / 2) + this.centerQuads[6].width, (((this.screenHeight / 2) + this.centerQuads[6].y) + this.infoFont.getHeight()), Graphics.RIGHT | Graphics.BASELINE);
        this.infoFont.drawStringAt(g, new StringBuffer().append(this.selected).toString(), this.centerQuads[6].x + (this.screenWidth / 2) + this.centerQuads[6].width, (((this.screenHeight / 2) + this.centerQuads[6].y) + (this.infoFont.getHeight() * 2)), Graphics.RIGHT | Graphics.BASELINE);
        this.infoFont.drawStringAt(g, this.texts[this.language].getString(13), this.centerQuads[7].x + (this.screenWidth / 2), (((this.screenHeight / 2) + this.centerQuads[7].y) + this.infoFont.getHeight()), Graphics.LEFT | Graphics.BASELINE);
        this.infoFont.drawStringAt(g, new StringBuffer(String.valueOf(this.costs[this.selected])).append(this.texts[this.language].getString(43)).toString(), this.centerQuads[7].x + (this.screenWidth / 2), (((this.screenHeight / 2) + this.centerQuads[7].y) + (this.infoFont.getHeight() * 2)), Graphics.LEFT | Graphics.BASELINE);
        // Both row frames are anchored at y = screenHeight, at x 0 and x screenWidth. Their labels
        // sit one space width in from each side edge and are aligned to the bottom of their row
        // rectangle.
        for (int i = 0; i < 2; i++) {
            this.rowFrames[i].renderAt(g, i * this.screenWidth, this.screenHeight, 0);
        }
        this.infoFont.drawStringAt(g, this.texts[this.language].getString(15), this.infoFont.stringWidth(" "), (this.screenHeight + this.rowQuads[0][0].y + this.rowQuads[0][0].height), Graphics.LEFT | Graphics.BOTTOM);
        this.infoFont.drawStringAt(g, this.texts[this.language].getString(40), this.screenWidth - this.infoFont.stringWidth(" "), (this.screenHeight + this.rowQuads[1][0].y + this.rowQuads[1][0].height), Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void onEnter() {
    }

    public void startMusic() {
        // Uses the music setting captured at construction.
        if (this.musicOn) {
            this.game.host.currentScene.play(0, 0);
        }
    }

    public void keyEvent(int eventType, int keyCode) {
        if (this.introMode) {
            return;
        }
        // Type 0 acts on the key code and type 2 only clears moveLocked. Every branch in the key
        // switch returns, so case 0 never falls through into case 2.
        switch (eventType) {
            case 0:
                switch (keyCode) {
                    case 1:
                    case 18:
                    case 30:
                        // The move is refused while locked, at cell 5, or when selected + offset
                        // would pass 5; with offset 3 the highest reachable cell is 2.
                        if (this.moveLocked || this.selected >= 5 || this.selected + this.offset >= 5) {
                            return;
                        }
                        this.selected++;
                        this.moveLocked = true;
                        return;
                    case 6:
                    case 24:
                    case 31:
                        if (this.moveLocked || this.selected <= 0) {
                            return;
                        }
                        this.selected--;
                        this.moveLocked = true;
                        return;
                    case 8:
                    case 21:
                    case 29:
                    case 34:
                        // Opens the level whose number equals the selected cell. Key input keeps
                        // selected within 0 to 5.
                        switch (this.selected) {
                            case 0:
                                this.game.openLevel(0);
                                return;
                            case 1:
                                this.game.openLevel(1);
                                return;
                            case 2:
                                this.game.openLevel(2);
                                return;
                            case 3:
                                this.game.openLevel(3);
                                return;
                            case 4:
                                this.game.openLevel(4);
                                return;
                            case 5:
                                this.game.openLevel(5);
                                return;
                            default:
                                return;
                        }
                    case 27:
                        this.game.openMainMenu();
                        return;
                    default:
                        return;
                }
            case 2:
                this.moveLocked = false;
                return;
            default:
                return;
        }
    }

    public void onSizeChanged(int newWidth) {
    }

    public void onExit() {
    }

    public void onResume() {
    }
}
