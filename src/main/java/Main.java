import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game canvas and sets its loop going. */
public class Main extends MIDlet {
    private GameMidlet game;

    protected void startApp() {
        if (game == null) {
            game = new GameMidlet(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
        game.pause();
    }

    protected void destroyApp(boolean unconditional) {
        game.destroy();
    }
}
