import javax.microedition.lcdui.Graphics;

public class ResultScreen extends BaseScreen {

    FastRandom rng = new FastRandom();

    private ScreenManager game;
    private int screenWidth;
    private int screenHeight;
    private AnimatedSprite[] actors;
    private int difficulty = 1;
    private Frame[] images, title;
    private FrameRef pageTiles;
    private int selection, confirmed, step, slotCount, totalSeconds, score, level;
    private int cellSize = 32;
    private AnimatedSprite cursor;
    int unlockedCount;
    private BitmapFont font;
    private BitmapFont smallFont;
    private Strings[] strings;
    private boolean loading, musicFlag, moveLock, hasTimer;
    boolean hasFlag, isFinal;
    private Label textBox;
    private SpriteRect[] cells;
    private SpriteSheet pack, pack2;
    private Frame[] fontData;
    private Frame[] fontDataAlt;
    private int[] labelIds = {18, 17, 36};
    private FrameRef[] buttonTiles, iconTiles, buttonTilesAlt;
    private SpriteRect[] buttonCells;
    private FrameRef tileA, tileB, tileC;
    private SpriteRect[] cellA, cellB, cellC;
    private SpriteRect[][] cellGrid;
    private SpriteRect[] layoutCells;
    boolean dirty;
    private FrameRef layoutTiles;
    private boolean[] stageFlags;
    private int lang, hours, minutes, seconds;
    private FrameRef[] numTiles;
    /** number of selectable buttons after confirmation (2 or 3) */
    private int mode;

    public ResultScreen(ScreenManager game, int level, int millis, int pts, boolean isFinal) {
        this.game = game;
        this.isFinal = isFinal;
        this.level = level;
        totalSeconds = millis;
        score = pts;
        screenWidth = 240;
        screenHeight = 299;
        lang = game.language;
        musicFlag = game.music;
        dirty = false;
        hasTimer = game.save.isMusic();
        unlockedCount = 0;
        stageFlags = new boolean[5];
        for (int i = 0; i < 5; i ++) {
            stageFlags[i] = false;
            stageFlags[i] = game.isStageFlag(this.level, i + 1);
            if (stageFlags[i]) {
                unlockedCount ++;
            }
        }
        slotCount = 5;
        confirmed = 0;
        step = 0;
        loading = true;
        title = Resources.loadFrames(10243);
    }

    public void onAnimationEnd(int animIndex) {
    }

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
                if (unlockedCount >= 5) {
                    mode = 3;
                } else {
                    mode = 2;
                }
//unlock the next level once all five flags are collected
                if (unlockedCount >= 5 && level != 6) {
                    game.clearStage(level + 1);
                }
                selection = 1;
                moveLock = false;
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

                hasFlag = true;
                step++;
                break;
            }
            case 9: {
                textBox = new Label(game.host);
                if (isFinal) {
                    textBox.layout(smallFont, strings[lang].getString(59), cellGrid[0][2].width);
                } else {
                    int[] commentIDs = new int[]{60, 61, 62, 63, 64};
                    textBox.layout(smallFont, strings[lang].getString(commentIDs[rng.nextInt(commentIDs.length)]), cellGrid[0][2].width);
                }
                step++;
                break;
            }
            case 10: {
                long seconds = totalSeconds / 1000;
                hours = (int)(seconds / 3600);
                if (hours > 99) {
                    hours = 99;
                }
                minutes = (int)(seconds % 3600 / 60);
                this.seconds = (int)(seconds % 60);
                numTiles = new FrameRef[10];
                Frame[] buttonImg = Resources.loadFrames(8209);
                SpriteSheet numbers = Resources.loadPack(8196);
                numbers.setParts(buttonImg);
                for (int i = 0; i < numTiles.length; i++) {
                    numTiles[i] = numbers.getFrame(5 + i);
                }
                step++;
                break;
            }
            case 11: {
                tileA = pack.getFrame(0);
                cellA = new SpriteRect[tileA.getSpan()];
                for (int i = 0; i < tileA.getSpan() ; i++) {
                    cellA[i] = new SpriteRect();
                }
                tileA.collect(0, cellA);
                step++;
                break;
            }
            case 12: {
                tileB = pack.getFrame(1);
                cellB = new SpriteRect[tileB.getSpan()];
                for (int i = 0; i < tileB.getSpan() ; i++) {
                    cellB[i] = new SpriteRect();
                }
                tileB.collect(0, cellB);
                step++;
                break;
            }
            case 13: {
                tileC = pack.getFrame(2);
                cellC = new SpriteRect[tileC.getSpan()];
                for (int i = 0; i < tileC.getSpan() ; i++) {
                    cellC[i] = new SpriteRect();
                }
                tileC.collect(0, cellC);
                step++;
                break;
            }
            case 14: {
                Frame[] iconsimg = Resources.loadFrames(8213);
                SpriteSheet iconPack = Resources.loadPack(8200);
                iconPack.setParts(iconsimg);
                actors = new AnimatedSprite[2];
                for (int i = 0; i < 2; i++) {
                    actors[i] = new AnimatedSprite();
                    actors[i].setEngine(iconPack);
                    actors[i].setSequence(7 - i * 2);
                    if (i == 0) {
                        actors[i].setX(cellC[0].x + screenWidth / 2 - actors[i].getPrefWidth(0) - cellC[0].width / 2);
                    } else {
                        actors[i].setX(cellC[0].x + screenWidth / 2 + cellC[0].width + actors[i].getPrefWidth(0) + cellC[0].width / 2);
                    }
                    actors[i].setY(screenHeight + cellC[0].y + cellC[0].height / 2);                        
                }
                step++;
                Resources.releaseCache();
                break;
            }
            default: {
                loading = false;
                break;
            }
        }
    }

    public void update(int sleep) {
        if (loading) {
            init();
        } else {
            for (int i = 0; i < 2; i ++) {
                actors[i].advance(sleep);
            }
            cursor.advance(sleep);
        }
    }

    public void paint(Graphics gfx) {
        gfx.setColor(90, 90, 90);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            title[0].renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
        } else {
            tileA.renderAt(gfx, screenWidth / 2, 0, 0);
            tileB.renderAt(gfx, screenWidth / 2, screenHeight / 2, 0);
            cursor.paint(gfx);
            if (confirmed != 0) {
                textBox.drawText(gfx, cellGrid[1][0].x + screenWidth / 2, cellGrid[1][0].y + screenHeight / 2 + font.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
//paint flags, starting after the 1st
                for (int i = 0; i < 5; i++) {
                    if (stageFlags[i]) {
                        numTiles[i + 5].renderAt(gfx, cellGrid[1][i + 1].x + screenWidth / 2 + cellGrid[1][i + 1].width / 2, cellGrid[1][i + 1].y + cellGrid[1][i + 1].height / 2 + screenHeight / 2, 0);

                    } else {
                        numTiles[i].renderAt(gfx, cellGrid[1][i + 1].x + screenWidth / 2 + cellGrid[1][i + 1].width / 2, cellGrid[1][i + 1].y + cellGrid[1][i + 1].height / 2 + screenHeight / 2, 0);
                    }
                }

                buttonTiles[1].renderAt(gfx, cellC[0].x + screenWidth / 2 + cellC[0].width / 2, screenHeight + cellC[0].y + cellC[0].height / 2, 0);
                for (int i = 0; i < 2; i++) {
                    int layer = 0;
                    if (selection == 0) {
                        layer = 2;
                    } else if (selection == 1) {
                        layer = 1;
                    } else if (selection == 2) {
                        layer = 0;
                    }
                    iconTiles[layer].renderAt(gfx, cellC[0].x + buttonCells[i].x + buttonCells[i].width / 2 + screenWidth / 2 + cellC[0].width / 2, cellC[0].y + screenHeight + cellC[0].getPrefHeight(0) / 2 + buttonCells[i].y + buttonCells[i].height / 2, 0);
                    actors[i].paint(gfx);
                }

                font.drawStringAt(gfx, strings[lang].getString(labelIds[selection]), cellC[0].x + screenWidth / 2 + cellC[0].width / 2, cellC[0].y + screenHeight + cellC[0].height / 2 + font.stringHeight(strings[lang].getString(labelIds[selection])) / 2, Graphics.BASELINE | Graphics.HCENTER);
            } else {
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
                    int row = 0;
                    if (i == 0) {
                        row = 1;
                    } else {
                        row = 2;
                    }
                    if (selection == i) {
                        buttonTilesAlt[1].renderAt(gfx, cellC[row].x + screenWidth / 2 + cellC[row].width / 2, screenHeight + cellC[row].y + cellC[row].height / 2, 0);
                    } else {
                        buttonTilesAlt[0].renderAt(gfx, cellC[row].x + screenWidth / 2 + cellC[row].width / 2, screenHeight + cellC[row].y + cellC[row].height / 2, 0);
                    }
                    if (level != 6) {
                        font.drawStringAt(gfx, strings[lang].getString(labelIds[i * 2]), cellC[row].x + screenWidth / 2 + cellC[row].width / 2, cellC[row].y + screenHeight + cellC[row].height / 2 + font.stringHeight(strings[lang].getString(labelIds[i * 2])) / 2, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        font.drawStringAt(gfx, strings[lang].getString(labelIds[i]), cellC[row].x + screenWidth / 2 + cellC[row].width / 2, cellC[row].y + screenHeight + cellC[row].height / 2 + font.stringHeight(strings[lang].getString(labelIds[i])) / 2, Graphics.BASELINE | Graphics.HCENTER);
                    }
                }
            }
        }
    }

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
                        if (!moveLock) {
                            if (confirmed != 0) {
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
                                    if (level != 6) {
                                        if (mode == 3) {
                                            if (hasFlag) {
                                                textBox.layout(smallFont, strings[lang].getString(66), cellGrid[1][0].width);
                                            } else {
                                                textBox.layout(smallFont, strings[lang].getString(65), cellGrid[1][0].width);
                                            }
                                        } else {
                                            int[] phraseIDs = new int[]{71, 70, 69, 68, 67};
                                            textBox.layout(smallFont, strings[lang].getString(phraseIDs[unlockedCount]), cellGrid[1][0].width);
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
        if (hasTimer) {
            game.host.currentScene.play(0, 0);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
