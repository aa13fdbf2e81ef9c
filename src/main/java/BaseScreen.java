/*
 * Base for all screens: every hook here is an empty default, so a subclass overrides only the
 * calls it needs, such as the loading step, per-frame update, painting and key input.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen {

    /**
     * One loading step
     */
    public void init() {
    }

    public void lateUpdate(int delta) {
    }

    public void update(int delta) {

    }

    public void paint(Graphics g) {
    }

    public void onSizeChanged(int usableHeight) {

    }

    /**
     * In the screens shown, kind 0 is a key press and kind 2 a release; other kinds are not
     * handled.
     */
    public void keyEvent(int kind, int keyCode) {
    }

    /**
     * Reset screen
     */
    public void reset() {
    }

    public void onEnter() {

    }

    public void startMusic() {

    }

    public void onExit() {

    }

    public void onResume() {

    }

    public void onKeyPressed(int keyCode) {

    }    

    public void drawLayer(int startX, int startY, int columnEnd, int rowEnd, int data, int layer, int mode) {

    }    

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerMoved(int x, int y, int id) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onCommand(int commandType, int eventCode, int id) {
    }

}
