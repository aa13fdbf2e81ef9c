/*
 * Plays one maze level. While it loads, update calls init once a frame and each call does one
 * step: font and strings, the soft-key frame, the level text parsed into LevelData, then the tile
 * map, flag sprites and player; one more call ends loading. Until then paint shows only the first
 * loading frame. After that, keyEvent moves the player one tile at a time. Walls block, a flag is
 * taken once for 100 points, and the exit cell reports to ScreenManager.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {

    private ScreenManager game;
    private int screenWidth;
    private int screenHeight;
    private int level;
    private int lang;
    private boolean loading;
    private int step;
    private Frame[] loadingFrames;
    private BitmapFont labelFont;
    private Strings strings;
    private FrameRef softKey;
    private SpriteRect[] softKeyCells;
    private LevelData data;
    private TileMap map;
    private AnimatedSprite player;
    /**
     * Size in pixels of one cell, used for the map tiles and for the player's position.
     */
    private int tileSize = 16;
    /**
     * The player's cell; its pixel position is always col or row times tileSize.
     */
    private int col, row;
    private int millis;
    private int points;
    /**
     * Flags taken, indexed by flag number minus one, and passed to updateStage at the exit.
     */
    private boolean[] found;

    public GameScreen(ScreenManager game, int level) {
        this.game = game;
        this.level = level;
        screenWidth = 240;
        screenHeight = 299;
        lang = game.language;
        step = 0;
        loading = true;
        found = new boolean[5];
        // Loaded in the constructor so paint has a frame to show from the very first frame.
        loadingFrames = Resources.loadFrames(10243);
    }

    public void init() {
        switch (step) {
            case 0: {
                labelFont = new BitmapFont();
                labelFont.setGlyphs(Resources.loadFrames(8207));
                labelFont.setLeading(0);
                strings = Resources.loadString(2048 + lang);
                step++;
                break;
            }
            case 1: {
                Frame[] keyImg = Resources.loadFrames(8203);
                SpriteSheet keys = Resources.loadPack(8194);
                keys.setParts(keyImg);
                softKey = keys.getFrame(0);
                softKeyCells = new SpriteRect[1];
                softKeyCells[0] = new SpriteRect();
                softKey.collect(0, softKeyCells);
                step++;
                break;
            }
            case 2: {
                // one text entry a level: # wall, . floor, S start, E exit, 1..5 flags
                String text = new String(Resources.readBytes(12288 + level));
                // Rows have cols characters each and are joined by single newlines, with none
                // after the last. "##\n#S" has length 5, so cols is 2 and rows is (5 + 1) / 3 = 2.
                int cols = text.indexOf('\n');
                int rows = (text.length() + 1) / (cols + 1);
                data = new LevelData(cols, rows);
                data.allocSlots(5);
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < cols; x++) {
                        // Row y starts at y times (cols + 1), which skips the newlines.
                        char c = text.charAt(y * (cols + 1) + x);
                        // Only # and E differ: walls are stored as 2, the exit as 3, and
                        // everything else, S and flag digits included, as floor 1.
                        data.setCell(x, y, c == '#' ? 2 : c == 'E' ? 3 : 1);
                        if (c == 'S') {
                            data.setOffset(x, y, 0);
                        } else if (c >= '1' && c <= '5') {
                            // Flag digit 1..5 goes to slot 0..4 with primary -1. Later code reads
                            // secondary and tertiary as the flag's column and row.
                            data.setSlot(c - '1', -1, x, y);
                        }
                    }
                }
                step++;
                break;
            }
            case 3: {
                map = TileMap.create(data.width * tileSize, data.height * tileSize);
                map.setTileSheet(data.width, data.height, Resources.getImage(12297), tileSize, tileSize);
                for (int y = 0; y < data.height; y++) {
                    for (int x = 0; x < data.width; x++) {
                        map.setTile(x, y, data.getCell(x, y));
                    }
                }
                Frame[] parts = Resources.loadFrames(12295);
                SpriteSheet sheet = Resources.loadPack(12296);
                sheet.setParts(parts);
                map.allocateSlots(5);
                for (int i = 0; i < 5; i++) {
                    // Only slots whose column is 0 or more get a sprite. Each gets state 0,
                    // untaken, and its primary becomes the handle from addSprite, which move
                    // passes to removeSprite.
                    if (data.getSecondary(i) >= 0) {
                        data.setQuaternary(i, 0);
                        data.setSlot(i, map.addSprite(sheet.getFrame(1), data.getSecondary(i) * tileSize, data.getTertiary(i) * tileSize, 0), data.getSecondary(i), data.getTertiary(i));
                    }
                }
                col = data.getOffsetX();
                row = data.getOffsetY();
                player = new AnimatedSprite();
                player.setEngine(sheet);
                player.setSequence(0);
                player.setX(col * tileSize);
                player.setY(row * tileSize);
                step++;
                Resources.releaseCache();
                break;
            }
            default: {
                // Reached on the fifth update, so play starts one frame after the last loading
                // step.
                loading = false;
                break;
            }
        }
    }

    public void update(int delta) {
        if (loading) {
            init();
            return;
        }
        // Time counts only after loading ends; it is the time passed to openResults.
        millis += delta;
        player.advance(delta);
    }

    public void paint(Graphics g) {
        g.setColor(90, 90, 90);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            loadingFrames[0].renderAt(g, screenWidth / 2, screenHeight / 2, 0);
            return;
        }
        map.paint(g);
        player.paint(g);
        // The soft key is drawn at the bottom edge. The label's bottom sits at screenHeight plus
        // the collected cell's y and height, indented by the width of one space.
        softKey.renderAt(g, 0, screenHeight, 0);
        labelFont.drawStringAt(g, strings.getString(15), labelFont.stringWidth(" "), screenHeight + softKeyCells[0].y + softKeyCells[0].height, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void keyEvent(int type, int code) {
        // Ignored while loading; only events of type 0 move the player.
        if (loading || type != 0) {
            return;
        }
        switch (code) {
            // Each direction takes its game-action code, a digit-key code (16 plus 2, 8, 4 or 6)
            // and one code from 30 to 33.
            case 1:
            case 18:
            case 30:
                move(0, -1);
                break;
            case 6:
            case 24:
            case 31:
                move(0, 1);
                break;
            case 2:
            case 20:
            case 32:
                move(-1, 0);
                break;
            case 5:
            case 22:
            case 33:
                move(1, 0);
                break;
            // 27 is the code GameCanvas gives key -6.
            case 27:
                game.openLevelList();
                break;
        }
    }

    private void move(int dx, int dy) {
        int x = col + dx;
        int y = row + dy;
        // Only walls (2) block; the player then stays put and nothing else changes.
        if (data.getCell(x, y) == 2) {
            return;
        }
        col = x;
        row = y;
        player.setX(col * tileSize);
        player.setY(row * tileSize);
        // A flag on the new cell in state 0 is taken; setting state 1 keeps it from counting
        // twice. Three flags give 300 points.
        for (int i = 0; i < 5; i++) {
            if (data.getSecondary(i) == x && data.getTertiary(i) == y && data.getQuaternary(i) == 0) {
                data.setQuaternary(i, 1);
                map.removeSprite(data.getPrimary(i));
                found[i] = true;
                points += 100;
            }
        }
        if (data.getCell(x, y) == 3) {
            // Level 0 only clears stage 1 and returns to the level list. Other levels save their
            // flags and open the results, marked as last when level is 6.
            if (level == 0) {
                game.clearStage(1);
                game.openLevelList();
            } else {
                game.updateStage(level, found);
                game.openResults(level, millis, points, level == 6);
            }
        }
    }
}
