/*
 * Drives a fixed 240 by 299 screen that first loads its fonts, strings and sprite sheets one step
 * per update call while a loading frame is shown, then draws a banner, a centred panel, an
 * animated menu sprite, localized texts and a footer. init advances initStep through steps 0 to 8,
 * each using what earlier steps built, and the next call clears loading; paint, update and
 * keyEvent all branch on that flag. Key presses move selectedButton within 0 to 2 or return to the
 * main menu through ScreenManager.
 */
import javax.microedition.lcdui.Graphics;

public class ResultScreen2 extends BaseScreen {
    private int screenWidth;
    private int screenHeight;
    boolean paused;
    private int speed = 1;
    private int tileSize = 32;
    private int selectedIndex;
    private ScreenManager game;
    private Frame[] menuFrames;
    private FrameRef menuLayer;
    private AnimatedSprite menu;
    private SpriteRect[] menuRegions;
    private Frame[] titleFrames;
    private Frame[] subtitleFrames;
    private Frame[] versionFrames;
    private BitmapFont titleFont;
    private BitmapFont textFont;
    private BitmapFont versionFont;
    private Strings[] strings;
    private Label textLabel;
    private FrameRef menuSequence;
    private SpriteRect[] menuItemRegions;
    private FrameRef footerSequence;
    private FrameRef[] animSequences;
    private SpriteRect[] animRegions;
    private SpriteSheet mainPack;
    private SpriteSheet auxPack;
    /**
     * True until init has run every step; while set, update loads instead of animating, paint
     * shows only the loading frame and keys are ignored.
     */
    private boolean loading;
    /**
     * Next init step to run, 0 to 8; any higher value finishes loading.
     */
    private int initStep;
    private Frame[] loadingFrames;
    private int languageIndex;
    private boolean soundEnabled;
    private int textId;
    private FrameRef bannerSequence;
    private FrameRef panelSequence;
    private FrameRef buttonSequence;
    private SpriteRect[] bannerRegions;
    private SpriteRect[] panelRegions;
    private SpriteRect[] buttonRegions;
    private boolean musicOn;
    /**
     * Button selection, kept within 0 to 2 by keyEvent.
     */
    private int selectedButton;

    public ResultScreen2(final ScreenManager screenManager) {
        this.game = screenManager;
        this.screenWidth = 240;
        this.screenHeight= 299;       
      
        this.languageIndex = screenManager.language;
        this.soundEnabled = screenManager.music;
        this.paused = false;
        this.musicOn = screenManager.save.isMusic();
        this.initStep = 0;
        this.loading = true;
        // Loaded here, not in init, because paint draws its first frame while loading.
        this.loadingFrames = Resources.loadFrames(10243);
        this.textId=30;
        this.selectedButton=0;
    }

    @Override
    public void init() {
        // Each call performs one step and returns, spreading loading over ten update calls: steps
        // 0 to 8 and then the call that clears loading.
        switch (this.initStep) {
        case 0 :
            this.titleFrames = Resources.loadFrames(8204);
            this.subtitleFrames = Resources.loadFrames(8205);
            this.versionFrames = Resources.loadFrames(8207);
            this.titleFont = new BitmapFont();
            this.textFont = new BitmapFont();
            this.versionFont = new BitmapFont();
            this.titleFont.setGlyphs(this.titleFrames);
            this.titleFont.setLeading(0);
            this.textFont.setGlyphs(this.subtitleFrames);
            this.textFont.setLeading(0);
            this.versionFont.setGlyphs(this.versionFrames);
            this.versionFont.setLeading(0);
            this.strings = new Strings[5];
            for (int i = 0; i < 5; i++) {
                // One string table per language, indexed by languageIndex from the ScreenManager.
                this.strings[i] = Resources.loadString(2048 + i);
            }
            this.initStep++;
            return;
        case 1 :
            this.selectedIndex = 0;
            this.menuFrames = Resources.loadFrames(8211);
            this.mainPack = Resources.loadPack(8198);
            this.mainPack.setParts(this.menuFrames);
            // Sequence 13 holds the menu item regions used for text placement and wrapping.
            this.menuSequence = this.mainPack.getFrame(13);
            this.menuItemRegions = new SpriteRect[this.menuSequence.getSpan()];
            for (int i = 0; i < this.menuSequence.getSpan(); i++) {
                this.menuItemRegions[i] = new SpriteRect();
            }
            this.initStep++;
            return;
        case 2 :
            // Fills the regions allocated in step 1; step 3 needs their widths.
            this.menuSequence.collect(0, this.menuItemRegions);
            this.menuLayer = this.mainPack.getFrame(0);
            int numSprites = this.menuLayer.getSpan();
            this.menuRegions = new SpriteRect[numSprites];
            for (int i = 0; i < numSprites; i++) {
                this.menuRegions[i] = new SpriteRect();
            }
            this.menuLayer.collect(0, this.menuRegions);
            this.initStep++;
            return;
        case 3 :
            this.menu = new AnimatedSprite();
            this.menu.setEngine(this.mainPack);
            this.menu.setSequence(0);
            this.menu.setX(this.screenWidth / 2);
            this.menu.setY(0);
            this.textLabel = new Label(this.game.host);
            // Wraps the text to the width of menu item region 0, filled in step 2.
            this.textLabel.layout(this.versionFont, this.strings[this.languageIndex].getString(this.textId), this.menuItemRegions[0].width);
            this.textLabel.setLeading(0);
            this.initStep++;
            return;
        case 4 :
            Frame[] animFrames = Resources.loadFrames(8212);
            this.auxPack = Resources.loadPack(8199);
            this.auxPack.setParts(animFrames);
            // The footer is sequence 6 of the second sheet, and steps 5 takes sequences 7 to 9
            // from the same sheet.
            this.footerSequence = this.auxPack.getFrame(6);
            this.animRegions = new SpriteRect[this.footerSequence.getSpan()];
            for (int i = 0; i < this.footerSequence.getSpan(); i++) {
                this.animRegions[i] = new SpriteRect();
            }
            this.footerSequence.collect(0, this.animRegions);
            this.initStep++;
            return;
        case 5 :
            this.animSequences = new FrameRef[3];
            for (int i = 0; i < 3; i++) {
                this.animSequences[i] = this.auxPack.getFrame(i + 7);
            }
            this.initStep++;
            return;
        case 6 :
            this.bannerSequence = this.mainPack.getFrame(0);
            this.bannerRegions = new SpriteRect[this.bannerSequence.getSpan()];
            for (int i = 0; i < this.bannerSequence.getSpan(); i++) {
                this.bannerRegions[i] = new SpriteRect();
            }
            this.bannerSequence.collect(0, this.bannerRegions);
            this.initStep++;
            return;
        case 7 :
            this.panelSequence = this.mainPack.getFrame(1);
            this.panelRegions = new SpriteRect[this.panelSequence.getSpan()];
            for (int i = 0; i < this.panelSequence.getSpan(); i++) {
                this.panelRegions[i] = new SpriteRect();
            }
            this.panelSequence.collect(0, this.panelRegions);
            this.initStep++;
            return;
        case 8 :
            this.buttonSequence = this.mainPack.getFrame(2);
            this.buttonRegions = new SpriteRect[this.buttonSequence.getSpan()];
            for (int i = 0; i < this.buttonSequence.getSpan(); i++) {
                this.buttonRegions[i] = new SpriteRect();
            }
            this.buttonSequence.collect(0, this.buttonRegions);
            this.initStep++;
            // The cache is cleared only after the last resource has been read.
            Resources.releaseCache();
            return;
        default :
            // Reached on the call after step 8, ending the loading phase.
            this.loading = false;
            return;
        }
    }

    @Override
    public void update(int n) {
        if (this.loading) {
            // Time passed during loading is not forwarded to the menu animation.
            this.init();
            return;
        }
        this.menu.advance(n);
	}

    @Override
    public void paint(Graphics g) {
        g.setColor(90, 90, 90);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.loading) {
            this.loadingFrames[0].renderAt(g, this.screenWidth / 2, this.screenHeight / 2, 0);
            return;
        }
        this.bannerSequence.renderAt(g, this.screenWidth / 2, 0, 0);
        this.panelSequence.renderAt(g, this.screenWidth / 2, this.screenHeight / 2, 0);
        this.menu.paint(g);

        // Region coordinates are offsets from the screen centre, so each text adds screenWidth / 2
        // and screenHeight / 2; title string 28 is centred in item region 1, its baseline lowered
        // by a quarter of the title font height.
        this.textFont.drawStringAt(g, this.strings[this.languageIndex].getString(28), this.menuItemRegions[1].x+this.screenWidth / 2+this.menuItemRegions[1].width/2, this.menuItemRegions[1].y+this.screenHeight / 2+this.menuItemRegions[1].height/2+this.titleFont.getHeight()/4, Graphics.HCENTER | Graphics.BASELINE);
        this.versionFont.drawStringAt(g, this.strings[this.languageIndex].getString(0)+"  V."+"1.0.63", this.screenWidth/2, this.menuItemRegions[0].y+this.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        // The version line sits on region 0, and the wrapped label starts half the text height
        // below it; with HCENTER, drawText adds half the wrap width to the region's left edge,
        // centring each line in the region.
        this.textLabel.drawText(g, this.menuItemRegions[0].x+this.screenWidth/2, this.menuItemRegions[0].y+this.screenHeight / 2+this.textFont.stringHeight(this.strings[this.languageIndex].getString(0)+" "+"1.0.63") / 2, Graphics.HCENTER | Graphics.BASELINE);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Button region 0 is measured from the screen bottom, so the footer sequence and string 18
        // are placed relative to screenHeight.
        this.footerSequence.renderAt(g, this.buttonRegions[0].x+this.screenWidth/2+this.buttonRegions[0].width/2, this.buttonRegions[0].y+this.screenHeight+this.buttonRegions[0].height/2, 0);
        this.textFont.drawStringAt(g, this.strings[this.languageIndex].getString(18), this.screenWidth/ 2, this.buttonRegions[0].y + this.screenHeight+buttonRegions[0].height/2+this.textFont.stringHeight(this.strings[this.languageIndex].getString(18)) / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    @Override
    public void onSizeChanged(int n) {
    }

    @Override
    public void keyEvent(int action, int keyCode) {
        if (this.loading) {
            return;
        }
        // Only action 0 is handled; action 1 and any other action do nothing.
        switch (action) {
        case 0 :
            switch (keyCode) {
            // Three key codes per command share one branch.
            case 1 :
            case 18 :
            case 30 :
                if (this.selectedButton > 0) {
                    this.selectedButton--;
                }
                return;
            case 6 :
            case 24 :
            case 31 :
                if (this.selectedButton < 2) {
                    this.selectedButton++;
                }
                return;
            case 8 :
            case 21 :
            case 34 :
                // Leaves the screen through ScreenManager; any key outside these groups is
                // ignored.
                this.game.openMainMenu();
                return;
            }
            return;
        case 1 :
            return;
        }
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void startMusic() {
        // Music starts only when the saved setting read at construction enabled it.
        if (this.musicOn) {
            this.game.host.currentScene.play(0, 0);
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onResume() {
    }
}
