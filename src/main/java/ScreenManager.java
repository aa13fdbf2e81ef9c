/*
 * Owns the active screen and forwards to it the frame update, paint, resize, key, pointer, command
 * and lifecycle calls that the host midlet delivers. Only one screen is held at a time: each open
 * method replaces it with a new instance and sets initCycle, so the first paint after a switch
 * draws nothing. Progress and settings come from a GameData created in the constructor, whose
 * stage queries and updates are passed through unchanged. Keys are polled from the host in three
 * passes, pressed, held and fired, each reported to the screen with its kind as the first
 * argument.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenManager {

    public GameMidlet host;

    private BaseScreen screen;
    private int screenIndex;
    /**
     * Flipped by each toggleMenu call.
     */
    boolean menuActive;
    /**
     * While true, the next paint call is consumed without drawing and clears the flag; every
     * screen switch sets it again.
     */
    boolean initCycle;

    public GameData save;
    public int language;
    public boolean music;

    public ScreenManager(GameMidlet host) {
        this.host = host;
        screenIndex = 0;
        menuActive = false;
        initCycle = true;

        // GameData reads or writes its record through host in its own constructor, so host must be
        // assigned first, and the language and music copies below can only be taken after it.
        save = new GameData(this);

        language = save.language;
        music = save.music;

        // Index 0 is the only case setScreen handles; it opens the intro screen, so a screen is
        // always set once construction ends.
        setScreen(screenIndex);
    }

    public void onFinish() {
        host.onFinish();
    }

    /**
     * No null check here or in the other forwarders below; they rely on the screen the constructor
     * set.
     */
    public void update(int delta) {
        screen.update(delta);
    }

    public void paint(Graphics g) {
        // For example, after openLevel sets initCycle, the first paint returns at once and only
        // the second one draws the GameScreen.
        if(initCycle) {
            initCycle = !initCycle;
            return;
        }
        screen.paint(g);
    }

    public void onSizeChanged(int usableHeight) {
        screen.onSizeChanged(usableHeight);
    }

    public void pollKeys() {
        // Unlike the other forwarders, polling tolerates a missing screen and simply returns.
        if(screen == null)
            return;

        // First pass, kind 0, for keys the host reports as pressed; the held and fired passes
        // below repeat the same 22 codes in the same order, so a key reported in several states
        // produces one event per state.
        if(host.isPressed((byte) 1))
            screen.keyEvent(0, 1);
        if(host.isPressed((byte) 6))
            screen.keyEvent(0, 6);

        if(host.isPressed((byte) 2))
            screen.keyEvent(0, 2);
        if(host.isPressed((byte) 5))
            screen.keyEvent(0, 5);

        if(host.isPressed((byte) 30))
            screen.keyEvent(0, 30);
        if(host.isPressed((byte) 31))
            screen.keyEvent(0, 31);
        if(host.isPressed((byte) 32))
            screen.keyEvent(0, 32);
        if(host.isPressed((byte) 33))
            screen.keyEvent(0, 33);
        if(host.isPressed((byte) 34))
            screen.keyEvent(0, 34);

        if(host.isPressed((byte) 16))
            screen.keyEvent(0, 16);
        if(host.isPressed((byte) 17))
            screen.keyEvent(0, 17);
        if(host.isPressed((byte) 18))
            screen.keyEvent(0, 18);
        if(host.isPressed((byte) 19))
            screen.keyEvent(0, 19);
        if(host.isPressed((byte) 20))
            screen.keyEvent(0, 20);
        if(host.isPressed((byte) 21))
            screen.keyEvent(0, 21);
        if(host.isPressed((byte) 22))
            screen.keyEvent(0, 22);
        if(host.isPressed((byte) 23))
            screen.keyEvent(0, 23);
        if(host.isPressed((byte) 24))
            screen.keyEvent(0, 24);
        if(host.isPressed((byte) 25))
            screen.keyEvent(0, 25);

        if(host.isPressed((byte) 29))
            screen.keyEvent(0, 29);
        if(host.isPressed((byte) 27))
            screen.keyEvent(0, 27);
        if(host.isPressed((byte) 8))
            screen.keyEvent(0, 8);

        // REPEATED KEYS
        if(host.isHeld((byte) 1))
            screen.keyEvent(1, 1);
        if(host.isHeld((byte) 6))
            screen.keyEvent(1, 6);

        if(host.isHeld((byte) 2))
            screen.keyEvent(1, 2);
        if(host.isHeld((byte) 5))
            screen.keyEvent(1, 5);

        if(host.isHeld((byte) 30))
            screen.keyEvent(1, 30);
        if(host.isHeld((byte) 31))
            screen.keyEvent(1, 31);
        if(host.isHeld((byte) 32))
            screen.keyEvent(1, 32);
        if(host.isHeld((byte) 33))
            screen.keyEvent(1, 33);
        if(host.isHeld((byte) 34))
            screen.keyEvent(1, 34);

        if(host.isHeld((byte) 16))
            screen.keyEvent(1, 16);
        if(host.isHeld((byte) 17))
            screen.keyEvent(1, 17);
        if(host.isHeld((byte) 18))
            screen.keyEvent(1, 18);
        if(host.isHeld((byte) 19))
            screen.keyEvent(1, 19);
        if(host.isHeld((byte) 20))
            screen.keyEvent(1, 20);
        if(host.isHeld((byte) 21))
            screen.keyEvent(1, 21);
        if(host.isHeld((byte) 22))
            screen.keyEvent(1, 22);
        if(host.isHeld((byte) 23))
            screen.keyEvent(1, 23);
        if(host.isHeld((byte) 24))
            screen.keyEvent(1, 24);
        if(host.isHeld((byte) 25))
            screen.keyEvent(1, 25);

        if(host.isHeld((byte) 29))
            screen.keyEvent(1, 29);
        if(host.isHeld((byte) 27))
            screen.keyEvent(1, 27);
        if(host.isHeld((byte) 8))
            screen.keyEvent(1, 8);

        // FIRED KEYS
        if(host.isFired((byte) 1))
            screen.keyEvent(2, 1);
        if(host.isFired((byte) 6))
            screen.keyEvent(2, 6);

        if(host.isFired((byte) 2))
            screen.keyEvent(2, 2);
        if(host.isFired((byte) 5))
            screen.keyEvent(2, 5);

        if(host.isFired((byte) 30))
            screen.keyEvent(2, 30);
        if(host.isFired((byte) 31))
            screen.keyEvent(2, 31);
        if(host.isFired((byte) 32))
            screen.keyEvent(2, 32);
        if(host.isFired((byte) 33))
            screen.keyEvent(2, 33);
        if(host.isFired((byte) 34))
            screen.keyEvent(2, 34);

        if(host.isFired((byte) 16))
            screen.keyEvent(2, 16);
        if(host.isFired((byte) 17))
            screen.keyEvent(2, 17);
        if(host.isFired((byte) 18))
            screen.keyEvent(2, 18);
        if(host.isFired((byte) 19))
            screen.keyEvent(2, 19);
        if(host.isFired((byte) 20))
            screen.keyEvent(2, 20);
        if(host.isFired((byte) 21))
            screen.keyEvent(2, 21);
        if(host.isFired((byte) 22))
            screen.keyEvent(2, 22);
        if(host.isFired((byte) 23))
            screen.keyEvent(2, 23);
        if(host.isFired((byte) 24))
            screen.keyEvent(2, 24);
        if(host.isFired((byte) 25))
            screen.keyEvent(2, 25);

        if(host.isFired((byte) 29))
            screen.keyEvent(2, 29);
        if(host.isFired((byte) 27))
            screen.keyEvent(2, 27);
        if(host.isFired((byte) 8))
            screen.keyEvent(2, 8);
    }

    public void setScreen(int index) {
        // Indices other than 0 leave the current screen and initCycle unchanged.
        switch(index) {
            case 0:
                initCycle = true;
                screen = new IntroScreen(this);

            break;
            default:
            break;
        }
    }

    public void toggleMenu() {
        initCycle = true;
        // Always opens MenuScreen with true, whichever way menuActive then flips.
        screen = new MenuScreen(this, true);
        menuActive = !menuActive;
    }

    public void openResults(int level, int millis, int points, boolean isFinal) {
        initCycle = true;
        screen = new ResultScreen(this, level, millis, points, isFinal);
    }

    public void openLevel(int level) {
        initCycle = true;
        screen = new GameScreen(this, level);
    }

    public void openSettings() {
        initCycle = true;
        screen = new MainMenuScreen(this);
    }

    public void openLanguage(boolean fromSplash) {
        initCycle = true;
        screen = new MenuScreen(this, fromSplash);
    }

    public void openSound(boolean fromSplash) {
        initCycle = true;
        screen = new OptionsScreen(this, fromSplash);
    }

    public void openHelp() {
        initCycle = true;
        screen = new IntroScreen2(this);
    }

    public void openAbout() {
        initCycle = true;
        screen = new ResultScreen2(this);
    }
    
    public void openMainMenu() {
        initCycle = true;
        screen = new MainMenu(this);
    }

    public void openLevelList() {
        initCycle = true;
        screen = new MainScreen(this);
    }

    public void onEnter() {
        screen.onEnter();
    }

    public void startMusic() {
        screen.startMusic();
    }

    /**
     * Pause and resume reach the screen as its onExit and onResume.
     */
    public void pause() {
        screen.onExit();
    }

    public void resume() {
        screen.onResume();
    }

    public void handleKey(int keyCode) {
        screen.onKeyPressed(keyCode);
    }

    /**
     * Tile drawing calls are forwarded with all seven arguments unchanged; their meaning is left
     * to the screen.
     */
    public void drawLayer(int startX, int startY, int columnEnd, int rowEnd, int data, int layer, int mode) {
        screen.drawLayer(startX, startY, columnEnd, rowEnd, data, layer, mode);
    }

    /**
     * Pointer events go only to the current screen, so a screen replaced between a press and a
     * release receives just the release.
     */
    public void pointerPressed(int x, int y) {
        screen.onPointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        screen.onPointerReleased(x, y);
    }

    public void pointerMoved(int x, int y, int id) {
        screen.onPointerMoved(x, y, id);
    }

    public void pointerDragged(int x, int y) {
        screen.onPointerDragged(x, y);
    }

    public void command(int commandType, int eventCode, int id) {
        screen.onCommand(commandType, eventCode, id);
    }

    /**
     * Stage calls are delegated to GameData, which saves after each change; levels stay 1-based,
     * with level 6 handled apart by clearStage, isStageFlag and updateStage.
     */
    public void clearStage(int level) {
        save.clearStage(level);
    }

    public boolean isStageLocked(int level) {
        return save.isStageLocked(level);
    }

    public void updateStage(int level, boolean[] star) {
        save.updateStage(level, star);
    }

    public boolean isStageFlag(int level, int index) {
        return save.isStageFlag(level, index);
    }
}
