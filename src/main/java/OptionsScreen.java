/*
 * Shows a sound on/off choice and saves it when confirmed. The constructor records the language,
 * the music flag and whether the screen came from the splash. It also loads the loading-indicator
 * frames. While `loading` is set, each `update` call runs one `init` step, so fonts, strings,
 * sprite sheets and layout rects are built over many frames while `paint` shows only the
 * indicator. After the last step, `update` animates the sprites, `paint` draws the page from the
 * collected rects, and `keyEvent` moves `selection` between 0 and 1. Confirming writes the music
 * setting to `game.save` and opens the main menu.
 */
import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends BaseScreen {

    private ScreenManager game;
    private int screenWidth;
    private int screenHeight;
    private AnimatedSprite[] arrows;
    private int difficulty = 1;
    private Frame[] images, loadingFrames;
    private FrameRef tiles;
    private int selection, slotCount, step, lang;
    private int cellSize = 32;
    private AnimatedSprite cursor;
    private BitmapFont font;
    private BitmapFont smallFont;
    private Strings strings[];
    private boolean loading, musicFlag, fromSplash, moveLock;
    boolean dirty;
    private SpriteRect cells[];
    private SpriteSheet pack, pack2;
    private Frame[] fontData, fontDataAlt;
    private int[] labelIds = new int[]{38, 1};
    private FrameRef[] buttonTiles;
    private SpriteRect[][] buttonCells;
    private FrameRef headerFrame, bodyFrame, footerFrame;
    private SpriteRect[] headerRects, bodyRects, footerRects;
    private SpriteRect[][] gridCells;
    private FrameRef buttonTilesBase;
    private SpriteRect[] buttonCellsBase, cellsB;
    private AnimatedSprite[] buttonActors;

    public OptionsScreen(ScreenManager midlet, boolean fromSplash) {
        game = midlet;
        this.fromSplash = fromSplash;
        screenWidth = 240;
        screenHeight = 299;
        // `lang` indexes `strings`, which `init` fills with five tables, so it must be 0 to 4 or
        // `paint` throws `ArrayIndexOutOfBoundsException`.
        lang = game.language;
        musicFlag = game.music;
        dirty = false;
        slotCount = 5;
        step = 0;
        // Stays true until `init` is called once more after its last numbered step; until then
        // `update` and `keyEvent` do nothing else and `paint` draws only the loading frame.
        loading = true;
        // Loaded here rather than in `init` because `paint` uses `loadingFrames[0]` from the very
        // first frame, before any loading step has run.
        loadingFrames = Resources.loadFrames(10243);
    }

    public void onAnimationEnd(int animIndex) {
    }

    /**
     * Runs exactly one loading step per call and then returns, so each frame does a bounded amount
     * of work. `step` only increases, so the steps run in order and later steps may rely on fields
     * set by earlier ones. For example, the step that collects `buttonCellsBase` needs the array
     * sized in the step before it. Once `step` passes the last numbered case, the default branch
     * ends loading.
     */
    public void init() {
        switch (step) {
            case 0: {
                moveLock = false;
                fontData = Resources.loadFrames(8205);
                fontDataAlt = Resources.loadFrames(8207);
                font = new BitmapFont();
                smallFont = new BitmapFont();
                font.setGlyphs(fontData);
                font.setLeading(0);
                smallFont.setGlyphs(fontDataAlt);
                smallFont.setLeading(0);
                // Advancing `step` is what moves loading on; a case that skipped it would repeat
                // on every frame and loading would never end.
                step++;
                break;
            }
            case 1: {
                // Five tables are loaded from consecutive ids starting at 2048, giving one table
                // per value of `lang`.
                strings = new Strings[5];
                for (int i = 0; i < 5; i++) {
                    strings[i] = Resources.loadString(2048 + i);
                }
                step++;
                break;
            }
            case 2: {
                images = Resources.loadFrames(8211);
                pack = Resources.loadPack(8198);
                pack.setParts(images);
                buttonTilesBase = pack.getFrame(1);
                // The array is sized from `getSpan` and every slot gets a fresh `SpriteRect`
                // before `collect` is given the array in the next step.
                buttonCellsBase = new SpriteRect[buttonTilesBase.getSpan()];
                for (int i = 0; i < buttonTilesBase.getSpan(); i++) {
                    buttonCellsBase[i] = new SpriteRect();
                }
                step++;
                break;
            }
            case 3: {
                buttonTilesBase.collect(0, buttonCellsBase);
                tiles = pack.getFrame(0);
                step++;
                break;
            }
            case 4: {
                int num = tiles.getSpan();
                cells = new SpriteRect[num];
                for (int i = 0; i < num; i++) {
                    cells[i] = new SpriteRect();
                }
                tiles.collect(0, cells);
                cursor = new AnimatedSprite();
                cursor.setEngine(pack);
                cursor.setSequence(0);
                // Centers the cursor horizontally: with a width of 240 it sits at x = 120, at the
                // top edge.
                cursor.setX(screenWidth / 2);
                cursor.setY(0);
                step++;
                break;
            }
            case 5: {
                FrameRef buttonFrame = pack.getFrame(11);
                cellsB = new SpriteRect[buttonFrame.getSpan()];
                for (int i = 0; i < buttonFrame.getSpan(); i++) {
                    cellsB[i] = new SpriteRect();
                }
                buttonFrame.collect(0, cellsB);
                selection = 0;
                step++;
                break;
            }
            case 6: {
                FrameRef buttonFrame = pack.getFrame(11);
                // Three rows of five rects. Row 0 positions the two option labels, and rows 1 and
                // 2 each hold a column per option, where `paint` places one arrow at column
                // `selection`. Because `selection` is only ever 0 or 1, columns beyond 1 are never
                // read.
                gridCells = new SpriteRect[3][];
                for (int i = 0; i < 3; i++) {
                    gridCells[i] = new SpriteRect[5];
                    for (int j = 0; j < 5; j++) {
                        gridCells[i][j] = new SpriteRect();
                    }
                }
                buttonFrame.collectInto(0, gridCells[0], 0);
                buttonFrame.collectInto(0, gridCells[1], 2);
                buttonFrame.collectInto(0, gridCells[2], 3);
                arrows = new AnimatedSprite[2];
                for (int i = 0; i < 2; i ++) {
                    arrows[i] = new AnimatedSprite();
                    arrows[i].setEngine(pack);
                    // Arrow 0 uses sequence 1 and arrow 1 uses sequence 2 of `pack`.
                    arrows[i].setSequence(1 + i);                    
                }
                step++;
                break;
            }
            case 7: {
                Frame[] buttonImg = Resources.loadFrames(8203);
                pack2 = Resources.loadPack(8194);
                pack2.setParts(buttonImg);
                buttonTiles = new FrameRef[2];
                for (int i = 0; i < 2; i++) {
                    buttonTiles[i] = pack2.getFrame(i);
                }
                step++;
                break;
            }
            case 8: {
                buttonCells = new SpriteRect[2][1];
                for (int i = 0; i < 2; i++) {
                    buttonCells[i][0] = new SpriteRect();
                    buttonTiles[i].collect(0, buttonCells[i]);
                }
                buttonActors = new AnimatedSprite[2];
                for (int i = 0; i < 2; i++) {
                    buttonActors[i] = new AnimatedSprite();
                    buttonActors[i].setEngine(pack2);
                    buttonActors[i].setSequence(i);
                    // The rect offset is added to a screen corner. Button 0 gets x = cell x and
                    // button 1 gets x = 240 + cell x, so it is measured from the right edge. Both
                    // get y = 299 + cell y, measured from the bottom edge.
                    buttonActors[i].setX(i * screenWidth + buttonCells[i][0].x);
                    buttonActors[i].setY(screenHeight + buttonCells[i][0].y);
                }
                step++;
                break;
            }
            case 9: {
                headerFrame = pack.getFrame(0);
                headerRects = new SpriteRect[headerFrame.getSpan()];
                for (int i = 0; i < headerFrame.getSpan() ; i++) {
                    headerRects[i] = new SpriteRect();
                }
                headerFrame.collect(0, headerRects);
                step++;
                break;
            }
            case 10: {
                bodyFrame = pack.getFrame(1);
                bodyRects = new SpriteRect[bodyFrame.getSpan()];
                for (int i = 0; i < bodyFrame.getSpan() ; i++) {
                    bodyRects[i] = new SpriteRect();
                }
                bodyFrame.collect(0, bodyRects);
                step++;
                break;
            }
            case 11: {
                footerFrame = pack.getFrame(2);
                footerRects = new SpriteRect[footerFrame.getSpan()];
                for (int i = 0; i < footerFrame.getSpan() ; i++) {
                    footerRects[i] = new SpriteRect();
                }
                footerFrame.collect(0, footerRects);
                step++;
                // Called in the last step, after every resource this screen uses has been loaded.
                Resources.releaseCache();
                break;
            }
            default: {
                loading = false;
                break;
            }
        }
    }

    /**
     * `sleep` is passed unchanged to each sprite's `advance`. None of the sprites exist until
     * loading ends, which is why they are only touched in the else branch.
     */
    public void update(int sleep) {
        if (loading) {
            init();
        } else {
            cursor.advance(sleep);

            for (int i = 0; i < 2; i ++) {
                arrows[i].advance(sleep);
            }
            for (int i = 0; i < 2; i++) {
                buttonActors[i].advance(sleep);
            }

        }
    }

    public void paint(Graphics gfx) {
        // The whole screen is cleared to gray on every frame before anything is drawn, so nothing
        // from a previous frame remains.
        gfx.setColor(90, 90, 90);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            loadingFrames[0].renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
        } else {
            // Rect offsets are taken relative to the screen center. Adding half the width gives
            // the rect's own center: a rect with x = -50 and width 100 maps to 120, the middle of
            // the screen.
            headerFrame.renderAt(gfx, screenWidth / 2, 0, 0);
            bodyFrame.renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
            cursor.paint(gfx);

            font.drawStringAt(gfx, strings[lang].getString(38), cellsB[0].x + screenWidth / 2 + cellsB[0].width / 2, cellsB[0].y + screenHeight / 2 + cellsB[0].height / 2, Graphics.BASELINE | Graphics.HCENTER);

            font.drawStringAt(gfx, strings[lang].getString(41), gridCells[0][0].x + screenWidth / 2 + gridCells[0][0].width / 2, gridCells[0][0].y + screenHeight / 2 + gridCells[0][0].height / 2, Graphics.BASELINE | Graphics.HCENTER);
            font.drawStringAt(gfx, strings[lang].getString(42), gridCells[0][1].x + screenWidth / 2 + gridCells[0][1].width / 2, gridCells[0][1].y + screenHeight / 2 + gridCells[0][1].height / 2, Graphics.BASELINE | Graphics.HCENTER);
            //paint each cue in its corresponding line and column
            for (int i = 0; i < 2; i ++) {
                // Each arrow is centered in column `selection` of grid rows 1 and 2, then raised
                // by half its preferred height. Changing `selection` therefore moves both arrows
                // together to the chosen column.
                arrows[i].renderAt(gfx, gridCells[1 + i][selection].x + screenWidth / 2 + gridCells[1 + i][selection].width / 2, gridCells[1 + i][selection].y + screenHeight / 2 + gridCells[1 + i][selection].height / 2 - arrows[i].getPrefHeight(0) / 2, 0);
            }
            for (int i = 0; i < 2; i ++) {
                // From the splash, only the right-hand button tile is drawn. This matches
                // `keyEvent`, which ignores the settings key in that case.
                if (fromSplash) {
                    if (i != 0) {
                        buttonTiles[i].renderAt(gfx, i * screenWidth, screenHeight, 0);
                    }
                } else {
                    buttonTiles[i].renderAt(gfx, i * screenWidth, screenHeight, 0);
                }
            }
            if (!fromSplash) {
                // The left label is drawn only when the left button is shown. It is inset by one
                // space width from the left edge and bottom-aligned to the bottom of the left
                // button cell.
                smallFont.drawStringAt(gfx, strings[lang].getString(15), smallFont.stringWidth(" "), screenHeight + buttonCells[0][0].y + buttonCells[0][0].height, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The right label is inset by one space width from the right edge and aligned to the
            // bottom of the right button cell.
            smallFont.drawStringAt(gfx, strings[lang].getString(40), screenWidth - smallFont.stringWidth(" "), screenHeight + buttonCells[1][0].y + buttonCells[1][0].height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * `type` 0 is a press and 2 is a release; other types are ignored. Key input is dropped
     * entirely while loading, since the fields it uses may not exist yet.
     */
    public void keyEvent(int type, int code) {
        if (loading) {
            return;
        }
        switch (type) {
            // key pressed
            case 0: {
                switch (code) {
//selecting sound on/off
                    case 2:
                    case 20:
                    case 32: {
                        // `moveLock` makes a held key change `selection` only once. It is cleared
                        // only by a key release, so another key must be released before a new move
                        // is taken.
                        if (!moveLock) {
                            selection = 0;
                            moveLock = true;
                        }
                        break;
                    }
                    case 5:
                    case 22:
                    case 33: {
                        if (!moveLock) {
                            selection = 1;
                            moveLock = true;
                        }
                        break;
                    }
                    case 8:
                    case 21:
                    case 29: {
                        // Confirming is not gated by `moveLock`. Selection 0 stores music on.
                        // Selection 1 first stops playback on the host's current scene, then
                        // stores music off. Both cases then leave for the main menu.
                        switch (selection) {
                            case 0: {
                                game.save.setMusic(true);
                                break;
                            }
                            case 1: {
                                game.host.currentScene.stop(0);
                                game.save.setMusic(false);
                                break;
                            }
                        }
                        game.openMainMenu();
                        break;
                    }
                    case 27: {
                        // Opens settings only when the screen was not reached from the splash,
                        // where the left button is hidden.
                        if (!fromSplash) {
                            game.openSettings();
                        }
                        break;
                    }
                    default: {
//do nothing
                    }
                }
                break;
            }
            // key released
            case 2: {
                // Clearing the lock on any release re-enables the selection keys.
                moveLock = false;
                break;
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
