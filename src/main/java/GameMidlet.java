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

    public void handleState(int event) {
        if (event == 0) {
            setMaxFrameTime(150);
            setMinFrameTime(40);
            game = new ScreenManager(this);
            game.releaseKey(event);
            currentScene = new MenuScene(this, 10);
            currentScene.setViewport(0, 11264, -1, 0);
            font = BitmapFont.create(1, 0);
        } else if (event == 1) {
            game.update();
        } else if (event == 2) {
            game.pause();
        } else if (event == 5) {
            game.render();
        } else if (event == 3) {
            game.resume();
        }

        super.handleState(event);
    }

    public void onFinish() {
        changeState(3);
    }

    public void refresh() {
        int deltaTime = getElapsedTime();
        resetElapsedTime();
        game.pollKeys();
        updateGame(deltaTime);
    }

    private void updateGame(int deltaTime) {
        game.pressKey(deltaTime);
    }

    public void paintGame(Graphics g) {
        game.paint(g);
    }

    public void handleKey(int keyCode) {
        game.handleCommand(keyCode);
    }

    public void drawSprite(int x, int y, int resourceId, int rectId, int rectId2, int animId, int flag) {
        game.renderBoard(x, y, resourceId, rectId, rectId2, animId, flag);
    }

    public void pointerPressed(int x, int y) {
        game.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        game.pointerReleased(x, y);
    }

    public void moveCursor(int x, int y, int width) {
        game.pointerDragged(x, y, width);
    }

    public void pointerDragged(int x, int y) {
        game.keyDown(x, y);
    }

    public void scrollView(int x, int y, int height) {
        game.flashStage(x, y, height);
    }

}
