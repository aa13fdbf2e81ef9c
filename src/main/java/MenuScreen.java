/*
 * Language selection screen, loaded in stages. The constructor loads only the loading graphic;
 * while loading is true, each update runs one step of init and paint shows that graphic instead of
 * the menu. Once every step has run, update advances the animated sprites, and paint draws the
 * title, the logo, five language names, a highlight on the selected one and two corner options
 * with their labels. keyEvent moves the selection within 0 to 4, stores it as the language, and
 * leaves for the sound screen or the main menu depending on fromSplash.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen
{
    private int screenWidth, screenHeight;

    boolean finished;
    private int delay;
    private int speed    = 1;   
    private int frameLimit   = 32;

    private boolean keyHeld;
    private ScreenManager game;

    private Frame[] frames;
    private FrameRef  animation;
    private AnimatedSprite cursor;
    private SpriteRect[]   animRects;
    private Frame[] fontFrames;
    private Frame[] labelFrames;
    private BitmapFont font;
    private BitmapFont altFont;
    private BitmapFont labelFont;
    private Strings[] strings;

    private FrameRef  dataRef;
    private SpriteRect[] dataRects;

    private int selected;
    private SpriteRect[] headerRects;
    private AnimatedSprite[] cursors;
    private int[] nameIds = {2, 3, 5, 4, 6};
    private FrameRef[] optionRefs;
    private SpriteRect[][] optionRects;
    private AnimatedSprite[] optionCursors;
    private SpriteSheet engine;
    private SpriteSheet sceneEngine;
    private boolean loading;
    private int loadStep;
    private Frame[] loadingFrames;
    boolean fromSplash;
    private int language;
    private boolean music;

    private SpriteRect[][] itemRects;

    private FrameRef titleFrame;
    private FrameRef logoFrame;
    private FrameRef buttonFrame;
    private SpriteRect[] titleRects;
    private SpriteRect[] logoRects;
    private SpriteRect[] buttonRects;

    public MenuScreen(ScreenManager manager, boolean fromSplash)
    {
        this.game = manager;
        this.fromSplash = fromSplash;
        screenWidth = 240;
        screenHeight = 299;

        language = manager.language;
        music = manager.music;
        finished = false;
        delay = 5;
        loadStep = 0;
        // update keeps calling init until init's default branch clears this.
        loading = true;

        loadingFrames = Resources.loadFrames(10243);
    }


    public void init()
    {
        // Each call does one step and increments loadStep, spreading resource loading over
        // successive updates. Steps 0 to 12 load resources, and the fourteenth call reaches the
        // default branch and clears loading.
        switch (loadStep) {
        case 0:
            keyHeld = false;
            fontFrames = Resources.loadFrames(8205);
            labelFrames = Resources.loadFrames(8207);
            loadStep++;
            break;
        case 1:
            font = new BitmapFont();
            altFont = new BitmapFont();
            labelFont = new BitmapFont();
            font.setGlyphs(fontFrames);
            font.setLeading(0);
            labelFont.setGlyphs(labelFrames);
            labelFont.setLeading(0);
            loadStep++;
            break;
        case 2:
            // One string table per language index 0-4; both language and selected index this array
            // directly.
            strings = new Strings[5];
            for(int i = 0; i < 5; i++)
                strings[i] = Resources.loadString(2048 + i);
            loadStep++;
            break;
        case 3:
            frames = Resources.loadFrames(8211);
            engine = Resources.loadPack(8198);
            engine.setParts(frames);
            // dataRects is only sized here; step 4 fills it.
            dataRef = engine.getFrame(1);
            dataRects = new SpriteRect[dataRef.getSpan()];
            loadStep++;
            break;
        case 4:
        {
            for (int i = 0; i < dataRef.getSpan(); i++)
                dataRects[i] = new SpriteRect();
            // collect lays the frame's quads out at transform 0, so their coordinates are relative
            // to the frame's reference point.
            dataRef.collect(0, dataRects);
            animation = engine.getFrame(0);
            loadStep++;
        } break;
        case 5:
        {
            int count = animation.getSpan();
            animRects = new SpriteRect[count];
            for (int i = 0; i < count; i++)
                animRects[i] = new SpriteRect();
            animation.collect(0, animRects);
            loadStep++;
        } break;
        case 6:
        {
            cursor = new AnimatedSprite();
            cursor.setEngine(engine);
            cursor.setSequence(0);
            cursor.setX(screenWidth / 2);
            cursor.setY(0);
            // Frame 12 supplies the quads that place the header and the language rows.
            FrameRef frameRef = engine.getFrame(12);
            headerRects = new SpriteRect[frameRef.getSpan()];
            for (int i = 0; i < frameRef.getSpan(); i++)
                headerRects[i] = new SpriteRect();
            frameRef.collect(0, headerRects);
            selected = 0;
            loadStep++;
        } break;
        case 7:
        {
            FrameRef frameRef = engine.getFrame(12);
            itemRects = new SpriteRect[3][];
            for (int i = 0; i < 3; i++) {
                itemRects[i] = new SpriteRect[5];
                for (int i1 = 0; i1 < 5; i1++)
                    itemRects[i][i1] = new SpriteRect();
            }
            // Filtering frame 12 by types 0, 2 and 3 yields the name slots and the two highlight
            // rows, each sized for five entries, one per language index.
            frameRef.collectInto(0, itemRects[0], 0);
            frameRef.collectInto(0, itemRects[1], 2);
            frameRef.collectInto(0, itemRects[2], 3);
            cursors = new AnimatedSprite[2];
            for (int i = 0; i < 2; i++) {
                cursors[i] = new AnimatedSprite();
                cursors[i].setEngine(engine);
                // Sequences 1 and 2 drive the two highlight sprites.
                cursors[i].setSequence(1 + i);
            }
            loadStep++;
        } break;
        case 8:
        {
            // A second sheet holds the two corner options.
            Frame[] sceneFrames = Resources.loadFrames(8203);
            sceneEngine = Resources.loadPack(8194);
            sceneEngine.setParts(sceneFrames);
            optionRefs = new FrameRef[2];
            for (int i = 0; i < 2; i++)
                optionRefs[i] = sceneEngine.getFrame(i);
            loadStep++;
        } break;
        case 9:
        {
            // Only one quad per option is kept; it anchors the option's sprite and its label.
            optionRects = new SpriteRect[2][1];
            for (int i = 0; i < 2; i++) {
                optionRects[i][0] = new SpriteRect();
                optionRefs[i].collect(0, optionRects[i]);
            }
            optionCursors = new AnimatedSprite[2];
            for (int i = 0; i < 2; i++) {
                optionCursors[i] = new AnimatedSprite();
                optionCursors[i].setEngine(sceneEngine);
                optionCursors[i].setSequence(i);
                // Origins at x 0 and 240 on the bottom edge put the options in the lower-left and
                // lower-right corners, shifted by each option's first quad.
                optionCursors[i].setX(i * screenWidth + optionRects[i][0].x);
                optionCursors[i].setY(screenHeight + optionRects[i][0].y);
            }
            loadStep++;
        } break;
        case 10:
        {
            titleFrame = engine.getFrame(0);
            titleRects = new SpriteRect[titleFrame.getSpan()];
            for (int i = 0; i < titleFrame.getSpan(); i++)
                titleRects[i] = new SpriteRect();
            titleFrame.collect(0, titleRects);
            loadStep++;
        } break;
        case 11:
        {
            logoFrame = engine.getFrame(1);
            logoRects = new SpriteRect[logoFrame.getSpan()];
            for (int i = 0; i < logoFrame.getSpan(); i++)
                logoRects[i] = new SpriteRect();
            logoFrame.collect(0, logoRects);
            loadStep++;
        } break;
        case 12:
        {
            buttonFrame = engine.getFrame(2);
            buttonRects = new SpriteRect[buttonFrame.getSpan()];
            for (int i = 0; i < buttonFrame.getSpan(); i++)
                buttonRects[i] = new SpriteRect();
            buttonFrame.collect(0, buttonRects);
            loadStep++;
            
            // Releases the resource cache once the last resource has loaded.
            Resources.releaseCache();
        } break;
        default:
            loading = false;
        }
    }


    public void update(int delta)
    {
        // While loading, an init step runs in place of the animation.
        if (loading) {
            init();
            return;
        }
        cursor.advance(delta);
        for (int row = 0; row < 2; row++)
            cursors[row].advance(delta);
        for (int row = 0; row < 2; row++)
            optionCursors[row].advance(delta);
    }


    public void paint(Graphics g)
    {
        g.setColor(90, 90, 90);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            // During loading, only the first loading frame is drawn, centred on the screen.
            loadingFrames[0].renderAt(g, screenWidth / 2, screenHeight / 2, 0);
            return;
        }
        titleFrame.renderAt(g, screenWidth / 2, 0, 0);
        logoFrame.renderAt(g, screenWidth / 2, screenHeight / 2, 0);
        cursor.paint(g);
        // Rects are relative to the screen centre, and each label is anchored at its rect's
        // centre: x -50 with width 100 gives -50 + 120 + 50 = 120.
        font.drawStringAt(g, strings[language].getString(1), headerRects[0].x + screenWidth / 2 + headerRects[0].width / 2, headerRects[0].y + screenHeight / 2 + headerRects[0].height / 2, Graphics.HCENTER | Graphics.BASELINE);
        // For each index col, the name is entry nameIds[col] of table strings[col].
        for (int col = 4; col >= 0; col--)
            font.drawStringAt(g, strings[col].getString(nameIds[col]), itemRects[0][col].x + screenWidth / 2 + itemRects[0][col].width / 2, itemRects[0][col].y + screenHeight / 2 + itemRects[0][col].height / 2, Graphics.HCENTER | Graphics.BASELINE);
        // Highlights track the selected slot in rows 1 and 2, raised by half the sprite's
        // preferred height so it sits centred on the slot.
        for (int row2 = 0; row2 < 2; row2++)
            cursors[row2].renderAt(g, itemRects[1 + row2][selected].x + screenWidth / 2 + itemRects[1 + row2][selected].width / 2, itemRects[1 + row2][selected].y + screenHeight / 2 + itemRects[1 + row2][selected].height / 2 - cursors[row2].getPrefHeight(0) / 2, 0);
        for (int row3 = 0; row3 < 2; row3++) {
            // When the screen is opened from the splash, the left option and its label are hidden,
            // and keyEvent ignores code 27 in that case.
            if (fromSplash) {
                if (row3 != 0)
                    optionRefs[row3].renderAt(g, row3 * screenWidth, screenHeight, 0);
            } else {
                optionRefs[row3].renderAt(g, row3 * screenWidth, screenHeight, 0);
            }
        }
        if (!fromSplash)
            labelFont.drawStringAt(g, strings[language].getString(15), labelFont.stringWidth(" "), screenHeight + optionRects[0][0].y + optionRects[0][0].height, Graphics.LEFT | Graphics.BOTTOM);

                    
        // The right label is always shown, right-aligned one space in from the edge, with its
        // bottom on the bottom of the option rect.
        labelFont.drawStringAt(g, strings[language].getString(40), screenWidth - labelFont.stringWidth(" "), screenHeight + optionRects[1][0].y + optionRects[1][0].height, Graphics.RIGHT | Graphics.BOTTOM);
    }


    public void onSizeChanged(int w) {}

    public void keyEvent(int type, int keyCode)
    {
        // Keys are ignored until loading finishes.
        if (loading) return;
        switch (type) {
        case 0:
            switch (keyCode) {
            case 2:
            case 20:
            case 32:
                // keyHeld allows one step per press; the release event (type 2) clears it.
                if (!keyHeld) {
                    if (selected > 0)
                        selected--;
                    keyHeld = true;
                }
                break;
            case 5:
            case 22:
            case 33:
                if (!keyHeld) {
                    if (selected < 4)
                        selected++;
                    keyHeld = true;
                }
                break;
            case 8:
            case 21:
            case 29:
                // The selection becomes the language index into strings and is saved; confirming
                // does not depend on keyHeld.
                language = selected;
                game.save.setLanguage(selected);
                if (fromSplash) {
                    game.openSound(true);
                } else {
                    game.openMainMenu();
                }
                break;
            case 27:
                if (!fromSplash)
                    game.openSettings();
                break;
            }
            break;
        case 2:
            keyHeld = false;
            break;
        }
    }


    public void onEnter() {}

    public void onExit() {}
    public void onResume() {}
    public void startMusic() {}
}
