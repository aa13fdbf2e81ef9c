/*
 * Shows an instruction screen over the shared header and body art, loading its fonts, strings and
 * sprite sheets one step per frame before anything is drawn. While loading is set, update runs one
 * init step and paint shows only the first loading image; after the last step, the next init call
 * clears loading and update starts advancing the animation. Rectangles gathered from sprite frames
 * position the text and the footer button, with x taken from the horizontal centre and y from the
 * vertical centre or the bottom edge. A press of one of three key codes returns to the main menu.
 */
import javax.microedition.lcdui.Graphics;

public class IntroScreen2 extends BaseScreen {

	private int speed;
	private int screenWidth;
	private int screenHeight;
	private int tileSize;

	boolean dirty;
	
	private int stepCounter;
	private ScreenManager game;
	
	private  Frame     bgImages[];
	private  FrameRef titleGroup;
	private  AnimatedSprite  	anim;
	private SpriteRect[]		menuItems;
	//fonts
	private Frame      fontData1[];
	private Frame      fontData2[];
	private Frame      fontData3[];

	private BitmapFont font1;
	private BitmapFont font2;
	private BitmapFont font3;
	private Strings    texts[];
	private Label label;
	private FrameRef tileGroup;
	private SpriteRect[] tiles;
	
	private FrameRef buttonFrame;
	private FrameRef[] iconFrames;
	private SpriteRect[] buttonRects;


	private SpriteSheet   pack;
	private SpriteSheet   buttonSheet;

	private boolean loading;
	private int	 initStep;
	private Frame[] loadingImages;
	private int language;
	
	private boolean music;


	private FrameRef headerFrame;
	private FrameRef bodyFrame;
	private FrameRef footerFrame;
	private SpriteRect[] headerRects;
	private SpriteRect[] bodyRects;
	private SpriteRect[] footerRects;

	private boolean musicOn;

	private int cursor;

	/**
	 * The screen size is fixed at 240 by 299 rather than read from the canvas; language and music
	 * are copied once, so later changes on the manager are not seen here.
	 */
	public IntroScreen2(ScreenManager gameCanvas){
		this.speed		= 1;
		this.tileSize	= 32;

		this.game		= gameCanvas;
		this.screenWidth	= 240;
		this.screenHeight	= 299;


		this.language = game.language;
		this.music 	= game.music;

		this.dirty		= false;
		
		this.musicOn = game.save.isMusic();

		//sprites
		this.initStep	= 0;
		this.loading	= true;
		// Only this image is needed before the first init step, because paint draws
		// loadingImages[0] while loading.
		this.loadingImages =  Resources.loadFrames(10243);

		this.stepCounter	= 0;
	}
	
	/**
	 * Each call runs one case and increments initStep, so ten calls (cases 0 to 9) load everything
	 * and the eleventh reaches default and ends loading. Cases depend on earlier ones: case 2
	 * needs tileGroup from case 1, case 4 needs the fonts, strings and tiles, and case 6 needs
	 * buttonSheet from case 5.
	 */
	public void init(){
		switch(initStep){
		case 0:
			// font init
			fontData1 = Resources.loadFrames(8204);
			fontData2 = Resources.loadFrames(8205);
			fontData3 = Resources.loadFrames(8207);

			font1 = new BitmapFont();
			font2 = new BitmapFont();
			font3 = new BitmapFont();

			font1.setGlyphs(fontData1);
			font1.setLeading(0);
			font2.setGlyphs(fontData2);
			font2.setLeading(0);
			font3.setGlyphs(fontData3);
			font3.setLeading(0);

			// Five string tables are loaded, so language must be 0 to 4 wherever texts[language]
			// is read.
			texts = new Strings[5];

			for (int i = 0; i < 5; i++){				
					texts[i] = Resources.loadString(2048 + i);
			}

			initStep++;
			break;
		case 1:
			bgImages = Resources.loadFrames( 8211 );
			pack  = Resources.loadPack(8198);
			pack.setParts(bgImages);

			tileGroup = pack.getFrame(13);
			tiles = new SpriteRect[tileGroup.getSpan()];

			initStep++;
			break;
		case 2:
			for (int i = 0; i < tileGroup.getSpan(); i++) {
				tiles[i] = new SpriteRect();
			}
			// Every slot is created before collect, so the array holds no nulls when the frame's
			// rectangles are gathered into it.
			tileGroup.collect(0, tiles);

			titleGroup = pack.getFrame(0);
			initStep++;
			break;
		case 3:
			int menuItemsCount = titleGroup.getSpan();
			menuItems = new SpriteRect[menuItemsCount];
		
			for(int i = 0; i < menuItemsCount; i++)
				menuItems[i] = new SpriteRect();

			titleGroup.collect(0, menuItems);

			initStep++;
			break;				
		case 4:
			anim = new AnimatedSprite();
			anim.setEngine( pack );
			anim.setSequence(0);

			label = new Label(game.host);
			// Lays out string 72 with font3 at the width of tiles[0]; paint later draws the label
			// at that tile's position.
			label.layout(font3, this.texts[language].getString(72), tiles[0].width);
			
			initStep++;
			break;	
		case 5:
			Frame[] buttonParts = Resources.loadFrames(8212);

			buttonSheet = Resources.loadPack(8199);
			buttonSheet.setParts(buttonParts);


			buttonFrame = buttonSheet.getFrame(6);
			buttonRects = new SpriteRect[buttonFrame.getSpan()];
		
			for(int i = 0; i < buttonFrame.getSpan(); i++)
				buttonRects[i] = new SpriteRect();

			buttonFrame.collect(0, buttonRects);
			
			initStep++;
			break;
		case 6:
			iconFrames = new FrameRef[3];

			for(int i = 0; i < iconFrames.length; i++)
				iconFrames[i] = buttonSheet.getFrame(i+7);

			initStep++;
			break;
				
		case 7:
			headerFrame = pack.getFrame(0);
			headerRects = new SpriteRect[headerFrame.getSpan()];

			for(int i = 0; i < headerFrame.getSpan(); i++)
				headerRects[i] = new SpriteRect();

			headerFrame.collect(0, headerRects);
			initStep++;
			break;
		case 8:
			bodyFrame = pack.getFrame(1);
			bodyRects = new SpriteRect[bodyFrame.getSpan()];

			for(int i = 0; i < bodyFrame.getSpan(); i++)
				bodyRects[i] = new SpriteRect();

			bodyFrame.collect(0, bodyRects);

			initStep++;
			break;
		case 9:
			footerFrame = pack.getFrame(2);
			footerRects = new SpriteRect[footerFrame.getSpan()];

			for(int i = 0; i < footerFrame.getSpan(); i++)
				footerRects[i] = new SpriteRect();

			footerFrame.collect(0, footerRects);

			initStep++;
			// Released in the final load step, when this screen has nothing more to load.
			Resources.releaseCache();
			break;			
			
			
		// Reached on the call after case 9; from then on update no longer calls init.
		default:
			loading = false;
			break;
		}
	}

	/**
	 * While loading, each frame is spent on one init step and the animation is skipped, so anim is
	 * not advanced before case 4 creates it.
	 */
	public void update(int delta) {
		if (loading) {
			init();
			return;
		}

		anim.advance(delta);
	}

	public void paint(Graphics g) {	
		//Background
		g.setColor(90, 90, 90);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		if (loading) {
			loadingImages[0].renderAt(g, screenWidth / 2, screenHeight / 2, 0);
			return;
		}

		headerFrame.renderAt(g, screenWidth / 2, 0, 0);
		bodyFrame.renderAt(g, screenWidth / 2, screenHeight / 2, 0);		
		anim.paint(g);

		// Centres string 9 on tiles[1]: half the screen size is added to the rect position, then
		// half the rect size, then half of font1's height, with the text bottom-anchored. Example:
		// a rect at x -50 with width 100 gives 120 - 50 + 50 = 120, the screen centre.
		font2.drawStringAt(g, texts[language].getString(9), 
			tiles[1].x + screenWidth / 2 + tiles[1].width / 2, 
			tiles[1].y+ screenHeight / 2 + tiles[1].height / 2 + font1.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);

		label.drawText(g,		   
	    				   tiles[0].x + screenWidth / 2, 
				   		   tiles[0].y + screenHeight / 2 + font2.getHeight() / 2,
				   		   Graphics.HCENTER | Graphics.BASELINE);
		
		//indicatiile de joc
		g.setClip(0, 0, screenWidth, screenHeight);
		
		
		// Footer rectangles are measured from the bottom edge, so the full screenHeight is added
		// instead of half of it.
		buttonFrame.renderAt(g, 
				footerRects[0].x + screenWidth / 2 + footerRects[0].width / 2,
				footerRects[0].y + screenHeight + footerRects[0].height / 2, 0);		
		// The baseline sits half the string's height below the footer rect's centre, and the text
		// is centred on the screen width.
		font2.drawStringAt(g, texts[language].getString(18), 
				screenWidth / 2, 
				footerRects[0].y+ screenHeight + footerRects[0].height / 2 + font2.stringHeight(texts[language].getString(18))/2, 
				Graphics.HCENTER | Graphics.BASELINE);


	}

	public void onSizeChanged(int usableHeight) {
	}

	/**
	 * Only presses (kind 0) are handled, nothing reacts until loading ends, and cursor is kept
	 * between 0 and 1.
	 */
	public void keyEvent(int kind, int keyCode) {
		if (loading)
			return;

		switch (kind) {
		case 0: // key pressed
			switch (keyCode) {
			case 8:
			case 21:
			case 34:
				this.game.openMainMenu();
				break;					
			case 1:
			case 18:
			case 30:
				// cursor up
				if (this.cursor > 0)
					this.cursor--;
				break;					
			case 6:
			case 24:
			case 31:
				// cursor down
				if (this.cursor < 1)
					this.cursor++;
				break;					
			}
		}
	}


	@Override
	public void onEnter() {
	}


	@Override
	public void startMusic() {
		// musicOn comes from the saved setting read at construction, so music starts only if it
		// was on at that time.
		if (!musicOn)
			return;

		game.host.currentScene.play(0, 0);		
	}



	@Override
	public void onExit() {
	}


	@Override
	public void onResume() {
	}
	
}
