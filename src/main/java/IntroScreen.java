/*
 * Shows an intro animation centred on a white 240x299 area. Sequence 0 plays until its last frame,
 * then sequence 1 starts, and once that sequence has rested on its last frame for 3000 time units
 * the manager toggles to the menu. The constructor binds the loaded frames to the sheet and
 * releases the resource cache once the sprite is ready.
 */
import javax.microedition.lcdui.Graphics;

public class IntroScreen extends BaseScreen
{
    private AnimatedSprite introSprite;
    private int screenWidth, screenHeight;

    boolean finished;
    private int delay;
    private int speed    = 1;  
    private int frameLimit   = 32;
    private int timer;
    private ScreenManager game;

    public IntroScreen(ScreenManager manager)
    {
        this.game = manager;
        screenWidth = 240;
        screenHeight = 299;

        finished = false;
        delay = 0;
        timer = 0;
        Frame[] frames = Resources.loadFrames(1025);
        SpriteSheet engine = Resources.loadPack(1024);
        engine.setParts(frames);

        introSprite = new AnimatedSprite();
        introSprite.setEngine(engine);
        reset();
        
        Resources.releaseCache();
    }


    public void update(int delta)
    {
        introSprite.advance(delta);

        // timer grows only while the sprite sits on its last frame, and while it is 0 it restarts
        // sequence 1. With delta 50 the timer reaches 3000 after 60 such updates, and the next
        // update toggles the menu and zeroes it.
        if (introSprite.getFrameIndex() >= introSprite.getFrameCount() - 1) {

            if (timer == 0) {
                introSprite.setSequence(1);
            }
            if (timer < 3000) {
                timer += delta;
            } else {
                timer = 0;
                game.toggleMenu();
            }
        }
    }


    public void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        introSprite.paint(g);
    }
    

    public void onSizeChanged(int w) {  }

    public void keyEvent(int type, int keyCode)
    {
        switch (type) {
        case 0:
            switch (keyCode) {
            }
            break;
        }
    }


    public void reset()
    {
        introSprite.setSequence(0);
        introSprite.setTransform(0);
        // Centres the sprite on the current frame's box: a width of 100 gives x = 120 - 50 = 70.
        introSprite.setX(screenWidth / 2 - introSprite.getFrame().width / 2);
        introSprite.setY(screenHeight / 2 - introSprite.getFrame().height / 2);
    }


    public void onEnter()
    {
        finished = true;
    }

    public void startMusic() {}
    public void onExit() {}
    public void onResume() {}
}
