/*
 * Adapts the platform canvas lifecycle to a ScreenManager. handleState builds the manager, the
 * first scene and a font on event 0, and passes other numbered events to that manager. Refresh,
 * paint, key, pointer and command callbacks are all delegated to the same manager, so event 0 must
 * arrive before any of them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends GameCanvas {
    public GameCanvas canvas;
    private int screenWidth;
    private int screenHeight;
    public Scene currentScene;
    private BitmapFont font;

    ScreenManager game;

    public GameMidlet(MIDlet midlet) {
        super(midlet);
        this.screenWidth = 240;
        this.screenHeight = 299;
        this.canvas = this;
    }

    /**
     * Events 1, 2, 3 and 5 rely on game having been set by an earlier event 0. Every event, known
     * or not, is then passed on to the superclass.
     */
    public void handleState(int event) {
        if (event == 0) {
            setMaxFrameTime(150);
            setMinFrameTime(40);
            game = new ScreenManager(this);
            game.onSizeChanged(event);
            currentScene = new MenuScene(this, 10);
            currentScene.setSound(0, 11264, -1, 0);
            font = BitmapFont.create(1, 0);
        } else if (event == 1) {
            game.onEnter();
        } else if (event == 2) {
            game.pause();
        } else if (event == 5) {
            game.startMusic();
        } else if (event == 3) {
            game.resume();
        }

        super.handleState(event);
    }

    public void onFinish() {
        changeState(3);
    }

    public void refresh() {
        // The elapsed time is read and then reset, so each frame's delta covers only the time
        // since the previous refresh. Keys are polled before the update so that it sees this
        // frame's input.
        int deltaTime = getElapsedTime();
        resetElapsedTime();
        game.pollKeys();
        updateGame(deltaTime);
    }

    private void updateGame(int deltaTime) {
        game.update(deltaTime);
    }

    public void paintGame(Graphics g) {
        game.paint(g);
    }

    public void handleKey(int keyCode) {
        game.handleKey(keyCode);
    }

    public void drawLayer(int startX, int startY, int columnEnd, int rowEnd, int data, int layer, int mode) {
        game.drawLayer(startX, startY, columnEnd, rowEnd, data, layer, mode);
    }

    public void pointerPressed(int x, int y) {
        game.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        game.pointerReleased(x, y);
    }

    public void moveCursor(int x, int y, int width) {
        game.pointerMoved(x, y, width);
    }

    public void pointerDragged(int x, int y) {
        game.pointerDragged(x, y);
    }

    public void command(int commandType, int eventCode, int id) {
        game.command(commandType, eventCode, id);
    }

}
