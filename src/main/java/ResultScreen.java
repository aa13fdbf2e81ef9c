/*
 * Shows the result of a finished level, in two phases selected by `confirmed`. The constructor
 * stores the level, elapsed time, score and `isFinal`. It also counts which of the level's five
 * stage flags are set, and that count decides how many choices come later and which message is
 * shown. As with the other screens, `update` runs one `init` step per frame while `loading`, and
 * `paint` shows only the loading frame until then. Before confirmation, `paint` shows time, score,
 * a comment and two buttons. Confirming the second button lays out a flag-dependent message and
 * sets `confirmed`, after which the flag icons and a two- or three-way choice are shown.
 * `keyEvent` moves `selection` within the current phase and routes confirmation to the main menu
 * or to `openLevel`.
 */
import javax.microedition.lcdui.Graphics;

public class ResultScreen extends BaseScreen {

    /**
     * Used only to pick one of the random comments shown before confirmation.
     */
    FastRandom rng = new FastRandom();

    private ScreenManager game;
    private int screenWidth;
    private int screenHeight;
    private AnimatedSprite[] arrows;
    private int difficulty = 1;
    private Frame[] images, loadingFrames;
    private FrameRef pageTiles;
    private int selection, confirmed, step, slotCount, totalMillis, score, level;
    private int cellSize = 32;
    private AnimatedSprite cursor;
    int flagCount;
    private BitmapFont font;
    private BitmapFont smallFont;
    private Strings[] strings;
    private boolean loading, musicFlag, moveLock, musicOn;
    boolean hasFlag, isFinal;
    private Label textBox;
    private SpriteRect[] cells;
    private SpriteSheet pack, pack2;
    private Frame[] fontData;
    private Frame[] fontDataAlt;
    private int[] labelIds = {18, 17, 36};
    private FrameRef[] buttonTiles, iconTiles, buttonTilesAlt;
    private SpriteRect[] buttonCells;
    private FrameRef headerFrame, bodyFrame, footerFrame;
    private SpriteRect[] headerRects, bodyRects, footerRects;
    private SpriteRect[][] cellGrid;
    private SpriteRect[] layoutCells;
    boolean dirty;
    private FrameRef layoutTiles;
    private boolean[] stageFlags;
    private int lang, hours, minutes, seconds;
    private FrameRef[] flagFrames;
    /** number of selectable buttons after confirmation (2 or 3) */
    private int mode;

    public ResultScreen(ScreenManager game, int level, int millis, int pts, boolean isFinal) {
        this.game = game;
        this.isFinal = isFinal;
        this.level = level;
        totalMillis = millis;
        score = pts;
        screenWidth = 240;
        screenHeight = 299;
        lang = game.language;
        musicFlag = game.music;
        dirty = false;
        // Read once here; `onResume` uses it to restart playback.
        musicOn = game.save.isMusic();
        flagCount = 0;
        stageFlags = new boolean[5];
        // Flags are queried as 1 to 5 but stored at indices 0 to 4. `flagCount` ends between 0 and
        // 5, and `paint` and `keyEvent` both rely on it.
        for (int i = 0; i < 5; i ++) {
            stageFlags[i] = game.isStageFlag(this.level, i + 1);
            if (stageFlags[i]) {
                flagCount ++;
            }
        }
        slotCount = 5;
        confirmed = 0;
        step = 0;
        loading = true;
        loadingFrames = Resources.loadFrames(10243);
    }

    public void onAnimationEnd(int animIndex) {
    }

    /**
     * Runs one step per call, in increasing order, with the same contract as the other screens'
     * loaders. Later steps read fields set earlier: step 9 needs `smallFont`, `strings` and
     * `cellGrid`, and step 14 needs `footerRects` from step 13.
     */
    public void init() {
        switch (step) {
            case 0: {
                fontData = Resources.loadFrames(8205);
                fontDataAlt = Resources.loadFrames(8207);
                font = new BitmapFont();
                smallFont = new BitmapFont();
                font.setGlyphs(fontData);
                font.setLeading(0);
                smallFont.setGlyphs(fontDataAlt);
                smallFont.setLeading(0);
                step++;
                break;
            }
            case 1: {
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
                layoutTiles = pack.getFrame(1);
                layoutCells = new SpriteRect[layoutTiles.getSpan()];
                for (int i = 0; i < layoutTiles.getSpan() ; i++) {
                    layoutCells[i] = new SpriteRect();
                }
                step++;
                break;
            }
            case 3: {
                layoutTiles.collect(0, layoutCells);
                pageTiles = pack.getFrame(0);
                step++;
                break;
            }
            case 4: {
                int num = pageTiles.getSpan();
                cells = new SpriteRect[num];
                for (int i = 0; i < num; i++) {
                    cells[i] = new SpriteRect();
                }
                pageTiles.collect(0, cells);
                step++;
                break;
            }
            case 5: {
                cursor = new AnimatedSprite();
                cursor.setEngine(pack);
                cursor.setSequence(0);
                cursor.setX(screenWidth / 2);
                cursor.setY(0);
                step++;
                break;
            }
            case 6: {
                mode = 0;
                // Three choices are offered only with all five flags; otherwise two.
                if (flagCount >= 5) {
                    mode = 3;
                } else {
                    mode = 2;
                }
//unlock the next level once all five flags are collected
                if (flagCount >= 5 && level != 6) {
                    game.clearStage(level + 1);
                }
                // Starts on the second button, which is the one that moves on to the confirmed
                // phase.
                selection = 1;
                moveLock = false;
                // Row 0 comes from frame 9 and is used before confirmation: rects 0 and 1 hold the
                // time and score, and rect 2 holds the comment. Row 1 comes from frame 10 and is
                // used after: rect 0 holds the message and rects 1 to 5 the flags. Frame 9 must
                // therefore span at least 3 rects and frame 10 at least 6.
                cellGrid = new SpriteRect[2][];
                int[] refMap = new int[]{9, 10};
                int[] counts = new int[]{pack.getFrame(refMap[0]).getSpan(), pack.getFrame(refMap[1]).getSpan()};
                for (int i = 0; i < 2; i++) {
                    cellGrid[i] = new SpriteRect[counts[i]];
                    for (int j = 0; j < counts[i]; j++) {
                        cellGrid[i][j] = new SpriteRect();
                    }
                    pack.getFrame(refMap[i]).collect(0, cellGrid[i]);
                }
                step++;
                break;
            }
            case 7: {
                Frame[] buttonImg = Resources.loadFrames(8212);                
                pack2 = Resources.loadPack(8199);
                pack2.setParts(buttonImg);
                step++;
                break;
            }
            case 8: {
                buttonTiles = new FrameRef[2];
                buttonTilesAlt = new FrameRef[2];
                buttonTiles[0] = pack2.getFrame(3);
                buttonTiles[1] = pack2.getFrame(4);
                buttonTilesAlt[0] = pack2.getFrame(5);
                buttonTilesAlt[1] = pack2.getFrame(6);
                buttonCells = new SpriteRect[buttonTiles[0].getSpan()];
                for (int i = 0; i < buttonTiles[0].getSpan() ; i++) {
                    buttonCells[i] = new SpriteRect();
                }
                buttonTiles[0].collect(0, buttonCells);
                iconTiles = new FrameRef[3];
                for (int i = 0; i < 3 ; i++) {
                    iconTiles[i] = pack2.getFrame(7 + i);
                }

                // Always true once loaded; `keyEvent` checks it to choose between two messages
                // when all five flags are set.
                hasFlag = true;
                step++;
                break;
            }
            case 9: {
                textBox = new Label(game.host);
                if (isFinal) {
                    // The text is wrapped to the width of the comment cell. A final result always
                    // shows string 59. Otherwise one of the five comment ids is picked at random,
                    // since `nextInt(5)` selects an index into `commentIDs`.
                    textBox.layout(smallFont, strings[lang].getString(59), cellGrid[0][2].width);
                } else {
                    int[] commentIDs = new int[]{60, 61, 62, 63, 64};
                    textBox.layout(smallFont, strings[lang].getString(commentIDs[rng.nextInt(commentIDs.length)]), cellGrid[0][2].width);
                }
                step++;
                break;
            }
            case 10: {
                // This local `seconds` hides the field of the same name, so the field is written
                // through `this.seconds`. The int milliseconds are divided as ints, then widened.
                // For example, 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5
                // seconds. Hours are capped at 99.
                long seconds = totalMillis / 1000;
                hours = (int)(seconds / 3600);
                if (hours > 99) {
                    hours = 99;
                }
                minutes = (int)(seconds % 3600 / 60);
                this.seconds = (int)(seconds % 60);
                // Ten frames are taken from frames 5 to 14 of the loaded sheet. `paint` uses
                // entries 0 to 4 for unset flags and entries 5 to 9 for set ones, one pair per
                // flag position.
                flagFrames = new FrameRef[10];
                Frame[] buttonImg = Resources.loadFrames(8209);
                SpriteSheet numbers = Resources.loadPack(8196);
                numbers.setParts(buttonImg);
                for (int i = 0; i < flagFrames.length; i++) {
                    flagFrames[i] = numbers.getFrame(5 + i);
                }
                step++;
                break;
            }
            case 11: {
                headerFrame = pack.getFrame(0);
                headerRects = new SpriteRect[headerFrame.getSpan()];
                for (int i = 0; i < headerFrame.getSpan() ; i++) {
                    headerRects[i] = new SpriteRect();
                }
                headerFrame.collect(0, headerRects);
                step++;
                break;
            }
            case 12: {
                bodyFrame = pack.getFrame(1);
                bodyRects = new SpriteRect[bodyFrame.getSpan()];
                for (int i = 0; i < bodyFrame.getSpan() ; i++) {
                    bodyRects[i] = new SpriteRect();
                }
                bodyFrame.collect(0, bodyRects);
                step++;
                break;
            }
            case 13: {
                footerFrame = pack.getFrame(2);
                footerRects = new SpriteRect[footerFrame.getSpan()];
                for (int i = 0; i < footerFrame.getSpan() ; i++) {
                    footerRects[i] = new SpriteRect();
                }
                footerFrame.collect(0, footerRects);
                step++;
                break;
            }
            case 14: {
                Frame[] iconsimg = Resources.loadFrames(8213);
                SpriteSheet iconPack = Resources.loadPack(8200);
                iconPack.setParts(iconsimg);
                arrows = new AnimatedSprite[2];
                for (int i = 0; i < 2; i++) {
                    arrows[i] = new AnimatedSprite();
                    arrows[i].setEngine(iconPack);
                    // Arrow 0 uses sequence 7 and arrow 1 uses sequence 5.
                    arrows[i].setSequence(7 - i * 2);
                    if (i == 0) {
                        // The arrows are placed once, to the left and right of footer rect 0.
                        // Their y is the vertical middle of that rect, measured from the bottom
                        // edge at 299.
                        arrows[i].setX(footerRects[0].x + screenWidth / 2 - arrows[i].getPrefWidth(0) - footerRects[0].width / 2);
                    } else {
                        arrows[i].setX(footerRects[0].x + screenWidth / 2 + footerRects[0].width + arrows[i].getPrefWidth(0) + footerRects[0].width / 2);
                    }
                    arrows[i].setY(screenHeight + footerRects[0].y + footerRects[0].height / 2);                        
                }
                step++;
                // Runs after the last resource load, in the final numbered step; the next call
                // reaches the default branch and ends loading.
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
     * Only the arrows and cursor are animated. The button and flag frames are static.
     */
    public void update(int sleep) {
        if (loading) {
            init();
        } else {
            for (int i = 0; i < 2; i ++) {
                arrows[i].advance(sleep);
            }
            cursor.advance(sleep);
        }
    }

    public void paint(Graphics gfx) {
        gfx.setColor(90, 90, 90);
        // Clears the screen to gray on every frame, so the two phases never overlap on screen.
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            loadingFrames[0].renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
        } else {
            headerFrame.renderAt(gfx, screenWidth / 2, 0, 0);
            bodyFrame.renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
            cursor.paint(gfx);
            if (confirmed != 0) {
                // Confirmed phase: the message is drawn one font height below the top of rect 0 in
                // grid row 1.
                textBox.drawText(gfx, cellGrid[1][0].x + screenWidth / 2, cellGrid[1][0].y + screenHeight / 2 + font.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
//paint flags, starting after the 1st
                for (int i = 0; i < 5; i++) {
                    // A set flag draws frame `i + 5` and an unset flag draws frame `i`, centered
                    // in grid row 1 at rect `i + 1`.
                    if (stageFlags[i]) {
                        flagFrames[i + 5].renderAt(gfx, cellGrid[1][i + 1].x + screenWidth / 2 + cellGrid[1][i + 1].width / 2, cellGrid[1][i + 1].y + cellGrid[1][i + 1].height / 2 + screenHeight / 2, 0);

                    } else {
                        flagFrames[i].renderAt(gfx, cellGrid[1][i + 1].x + screenWidth / 2 + cellGrid[1][i + 1].width / 2, cellGrid[1][i + 1].y + cellGrid[1][i + 1].height / 2 + screenHeight / 2, 0);
                    }
                }

                buttonTiles[1].renderAt(gfx, footerRects[0].x + screenWidth / 2 + footerRects[0].width / 2, screenHeight + footerRects[0].y + footerRects[0].height / 2, 0);
                for (int i = 0; i < 2; i++) {
                    // Maps `selection` to an icon frame: 0 uses icon 2, 1 uses icon 1 and 2 uses
                    // icon 0. The same icon is drawn in both button cells on the same frame.
                    int layer = 0;
                    if (selection == 0) {
                        layer = 2;
                    } else if (selection == 1) {
                        layer = 1;
                    } else if (selection == 2) {
                        layer = 0;
                    }
                    iconTiles[layer].renderAt(gfx, footerRects[0].x + buttonCells[i].x + buttonCells[i].width / 2 + screenWidth / 2 + footerRects[0].width / 2, footerRects[0].y + screenHeight + footerRects[0].getPrefHeight(0) / 2 + buttonCells[i].y + buttonCells[i].height / 2, 0);
                    arrows[i].paint(gfx);
                }

                // The center label follows the choice: `labelIds[selection]` gives string 18, 17
                // or 36 for selection 0, 1 or 2. It is lowered by half its height to sit near the
                // middle of footer rect 0.
                font.drawStringAt(gfx, strings[lang].getString(labelIds[selection]), footerRects[0].x + screenWidth / 2 + footerRects[0].width / 2, footerRects[0].y + screenHeight + footerRects[0].height / 2 + font.stringHeight(strings[lang].getString(labelIds[selection])) / 2, Graphics.BASELINE | Graphics.HCENTER);
            } else {
                // Before confirmation, the comment laid out in `init` is drawn in rect 2 of grid
                // row 0.
                textBox.drawText(gfx, cellGrid[0][2].x + screenWidth / 2, cellGrid[0][2].y + screenHeight / 2 + font.getHeight(), Graphics.BASELINE | Graphics.HCENTER);

//paint strings
                font.drawStringAt(gfx, strings[lang].getString(37), cellGrid[0][0].x + screenWidth / 2 + cellGrid[0][0].width / 2, cellGrid[0][0].y + screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                font.drawStringAt(gfx, strings[lang].getString(13), cellGrid[0][1].x + screenWidth / 2 + cellGrid[0][1].width / 2, cellGrid[0][1].y + screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
//elapsed time
                font.drawStringAt(gfx, hours + " : " + minutes + " : " + seconds, cellGrid[0][0].x + screenWidth / 2 + cellGrid[0][0].width / 2, cellGrid[0][0].y + screenHeight / 2 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
//score
                font.drawStringAt(gfx, score + " " + strings[lang].getString(43), cellGrid[0][1].x + screenWidth / 2 + cellGrid[0][1].width / 2, cellGrid[0][1].y + screenHeight / 2 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
//buttons

                for (int i = 0; i < 2; i++) {
                    // Button 0 goes in footer rect 1 and button 1 in footer rect 2; footer rect 0
                    // is used only in the confirmed phase.
                    int row = 0;
                    if (i == 0) {
                        row = 1;
                    } else {
                        row = 2;
                    }
                    // The highlighted tile marks the button equal to `selection`. This starts on
                    // button 1 because `init` sets `selection` to 1.
                    if (selection == i) {
                        buttonTilesAlt[1].renderAt(gfx, footerRects[row].x + screenWidth / 2 + footerRects[row].width / 2, screenHeight + footerRects[row].y + footerRects[row].height / 2, 0);
                    } else {
                        buttonTilesAlt[0].renderAt(gfx, footerRects[row].x + screenWidth / 2 + footerRects[row].width / 2, screenHeight + footerRects[row].y + footerRects[row].height / 2, 0);
                    }
                    // Outside level 6, `labelIds[i * 2]` gives strings 18 and 36. On level 6,
                    // `labelIds[i]` gives 18 and 17.
                    if (level != 6) {
                        font.drawStringAt(gfx, strings[lang].getString(labelIds[i * 2]), footerRects[row].x + screenWidth / 2 + footerRects[row].width / 2, footerRects[row].y + screenHeight + footerRects[row].height / 2 + font.stringHeight(strings[lang].getString(labelIds[i * 2])) / 2, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        font.drawStringAt(gfx, strings[lang].getString(labelIds[i]), footerRects[row].x + screenWidth / 2 + footerRects[row].width / 2, footerRects[row].y + screenHeight + footerRects[row].height / 2 + font.stringHeight(strings[lang].getString(labelIds[i])) / 2, Graphics.BASELINE | Graphics.HCENTER);
                    }
                }
            }
        }
    }

    /**
     * `type` 0 is a press and 2 a release. Everything is ignored while loading, since the
     * confirmed-phase layout and `textBox` are not yet built.
     */
    public void keyEvent(int type, int code) {
        if (loading) {
            return;
        }
        switch (type) {
            // key pressed
            case 0: {
                switch (code) {
                    case 2:
                    case 20:
                    case 32: {
                        // `moveLock` makes a held key move once; it is cleared only on release.
                        if (!moveLock) {
                            if (confirmed != 0) {
                                // With `mode` 3, this key steps 1 to 2 and 2 to 0. With `mode` 2,
                                // it steps 1 to 0. There is no case for selection 0, so from 0 it
                                // does nothing.
                                switch (selection) {
                                    case 1: {
                                        if (mode == 3) {
                                            selection = 2;
                                        } else {
                                            selection = 0;
                                        }
                                        moveLock = true;
                                        break;
                                    }
                                    case 2: {
                                        if (mode == 3) {
                                            selection = 0;
                                        } else {
                                            selection = 1;
                                        }
                                        moveLock = true;
                                        break;
                                    }
                                }
                            } else {
                                // Before confirmation, only buttons 0 and 1 exist; this key moves
                                // from 1 to 0 and stops there.
                                switch (selection) {
                                    case 1: {
                                        selection = 0;
                                        moveLock = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 5:
                    case 22:
                    case 33: {
                        if (!moveLock) {
                            if (confirmed != 0) {
                                // With `mode` 3, this key steps 0 to 2 and 2 to 1. With `mode` 2,
                                // it steps 0 to 1. There is no case for selection 1, so from 1 it
                                // does nothing.
                                switch (selection) {
                                    case 0: {
                                        if (mode == 3) {
                                            selection = 2;
                                        } else {
                                            selection = 1;
                                        }
                                        moveLock = true;
                                        break;
                                    }
                                    case 2: {
                                        if (mode == 3) {
                                            selection = 1;
                                        } else {
                                            selection = 0;
                                        }
                                        moveLock = true;
                                        break;
                                    }
                                }
                            } else {
                                // Before confirmation, this key moves from 0 to 1 and stops there.
                                switch (selection) {
                                    case 0: {
                                        selection = 1;
                                        moveLock = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 8:
                    case 21:
                    case 34: {
                        // Confirming is not gated by `moveLock`. After confirmation, 0 opens the
                        // main menu, 1 replays `level` and 2 opens `level + 1`. Selection 2 is
                        // reachable only when `mode` is 3.
                        if (confirmed != 0) {
                            switch (selection) {
                                case 0: {
                                    game.openMainMenu();
                                    break;
                                }
                                case 1: {
                                    game.openLevel(level);
                                    break;
                                }
                                case 2: {
                                    game.openLevel(level + 1);
                                    break;
                                }
                            }
                        } else {
                            switch (selection) {
                                case 0: {
                                    game.openMainMenu();
                                    break;
                                }
                                case 1: {
                                    // Outside level 6, confirming button 1 changes phase instead
                                    // of leaving: it lays out a new message for grid row 1 and
                                    // sets `confirmed`. On level 6 it replays the level straight
                                    // away.
                                    if (level != 6) {
                                        if (mode == 3) {
                                            if (hasFlag) {
                                                textBox.layout(smallFont, strings[lang].getString(66), cellGrid[1][0].width);
                                            } else {
                                                textBox.layout(smallFont, strings[lang].getString(65), cellGrid[1][0].width);
                                            }
                                        } else {
                                            // Reached only with `mode` 2, so `flagCount` is 0 to 4
                                            // and always indexes this array. Fewer flags pick a
                                            // later entry: 0 flags gives string 71 and 4 flags
                                            // gives 67.
                                            int[] phraseIDs = new int[]{71, 70, 69, 68, 67};
                                            textBox.layout(smallFont, strings[lang].getString(phraseIDs[flagCount]), cellGrid[1][0].width);
                                        }
                                        confirmed = 1;
                                    } else {
                                        game.openLevel(level);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    default: {
// Do nothing on any other key
                    }
                }
                break;
            }
            // key released
            case 2: {
                // Any release clears the lock, so the next move key press is accepted.
                moveLock = false;
                break;
            }
        }
    }

    public void reset() {
    }

    public void onPause() {
    }

    public void onResume() {
        // Restarts the host's current scene playback if music was enabled when this screen was
        // created. Later changes to the save are not seen here.
        if (musicOn) {
            game.host.currentScene.play(0, 0);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
