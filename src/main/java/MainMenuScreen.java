/*
 * Runs an options menu with two entries, loading its assets step by step across frames and then
 * letting the player pick one entry and open it. update runs one init step per frame while
 * loading, and afterwards advances the title animation, both arrow sprites and the soft keys;
 * paint shows only the loading image until then. The selected field, 0 or 1, is set by key presses
 * and read both by paint, which puts the arrows on that entry's rectangles, and by the confirm
 * keys, which open the sound or language screen. pressedFlag lets a held key change the selection
 * once until a release clears it.
 */
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends BaseScreen
{
	private int speed;
	private int screenWidth;
	private int screenHeight;
	private int tileSize;

	boolean dirty;
	private boolean	pressedFlag;

	private int stepCounter;
	private ScreenManager game;

    private Frame     bgImages[];
    private FrameRef titleGroup;
    private AnimatedSprite anim;
	private SpriteRect[]		menuItems;
	//fonts
	private Frame      fontData1[];
	private Frame      fontData2[];
	private Frame      fontData3[];
	private Frame      fontData4[];

	private BitmapFont font2;
	private BitmapFont font3;
	private BitmapFont font4;
	private Strings    texts[];
	private FrameRef tileGroup;
	private SpriteRect[] tiles;


	private SpriteSheet   pack;
	private SpriteSheet   softKeySheet;


	private boolean loading;
	private int	 initStep;
	private Frame[] loadingImages;
	private int language;

	private boolean music;


	private SpriteRect[] titleRects;
	/**
	 * Index of the highlighted entry; it must stay 0 or 1 because it indexes the two-slot rows of
	 * optionRects.
	 */
	private int  selected;
	private int[] barCounts = { 38, 1 };
	private AnimatedSprite[] arrows;
	/**
	 * Row 0 holds the positions of the two entry labels; rows 1 and 2 give, for each entry, where
	 * the first and the second arrow are drawn.
	 */
	private SpriteRect[][] optionRects;

	private	FrameRef[]  softKeyFrames;
	/**
	 * One slot per soft key; the inner SpriteRects are created in init case 8.
	 */
	private SpriteRect[][] softKeyRects;
	private AnimatedSprite[] softKeys;

	private FrameRef headerFrame;
	private FrameRef bodyFrame;
	private FrameRef footerFrame;
	private SpriteRect[] headerRects;
	private SpriteRect[] bodyRects;
	private SpriteRect[] footerRects;

	private boolean musicOn;

	public MainMenuScreen(ScreenManager gameCanvas)
	{
		this.speed		= 1;
		this.tileSize	= 32;

		this.game		= gameCanvas;
		this.screenWidth	= 240;
		this.screenHeight	= 299;

		this.language	= game.language;
		this.music	   = game.music;

		this.dirty		= false;

		this.musicOn = game.save.isMusic();

		// sprites
		this.initStep	= 0;
		this.loading	=  true;
		this.loadingImages =  Resources.loadFrames(10243 );
	}

	/**
	 * Twelve cases, 0 to 11; each call runs one and increments initStep, and the thirteenth call
	 * hits default and clears loading. Order matters: case 2 needs pack from case 1, case 6 needs
	 * pack for the arrows, case 8 needs the frames and array from case 7, and paint needs every
	 * step done.
	 */
	public void init()
	{
		switch(initStep){
		case 0:
			pressedFlag	= false;

			//font init
			fontData1 = Resources.loadFrames( 8204 );
			fontData2 = Resources.loadFrames( 8205 );
			fontData3 = Resources.loadFrames( 8207 );
			fontData4 = Resources.loadFrames( 8206 );

			font2 = new BitmapFont();
			font3 = new BitmapFont();
			font4 = new BitmapFont();

			font2.setGlyphs(fontData2);
			font2.setLeading(0);
			// The pairing is crosswise: font3 takes glyphs from 8206 and font4 from 8207; font4
			// draws the soft-key labels.
			font3.setGlyphs(fontData4);
			font3.setLeading(0);
			font4.setGlyphs(fontData3);
			font4.setLeading(0);

			initStep++;
			break;
		case 1:
			texts = new Strings[5];

			// Five string tables are loaded, so language must be 0 to 4 wherever texts[language]
			// is read.
			for (int i = 0; i < 5; i++){				
					texts[i] = Resources.loadString(2048 + i);
			}
			this.stepCounter	= 0;

			//back group
			bgImages = Resources.loadFrames( 8211 );

			pack  = Resources.loadPack(8198);
			pack.setParts(bgImages);

			initStep++;
			break;				
		case 2:
			tileGroup = pack.getFrame(1);
			tiles = new SpriteRect[tileGroup.getSpan()];

			for (int i = 0; i < tileGroup.getSpan(); i++)
				tiles[i] = new SpriteRect();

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

			// Places the title animation at the top centre of the screen.
			anim.setX( screenWidth/2 );
			anim.setY( 0 );

			initStep++;
			break;				
		case 5:
			//linia de jos
			FrameRef group = pack.getFrame(11);
	    	int span = group.getSpan();
	    	titleRects = new SpriteRect[span];
			for(int i = 0; i < group.getSpan(); i++)
				titleRects[i] = new SpriteRect();

			group.collect(0, titleRects);
			this.selected  = 0;

			initStep++;
			break;					
		case 6:
			
			FrameRef group2 = pack.getFrame(11);
			optionRects = new SpriteRect[3][];
	    	
	    	for (int i=0; i < 3; i++){
	    		optionRects[i] = new SpriteRect[2];    		
				
	    		for (int j=0; j < 2; j++)
	    			optionRects[i][j] = new SpriteRect();
	    	}

			// Each two-slot row is filled from frame group 11 with a different last argument (0,
			// 2, 3); paint reads both slots of rows 0 to 2.
			group2.collectInto(0, optionRects[0], 0);
			group2.collectInto(0, optionRects[1], 2);
			group2.collectInto(0, optionRects[2], 3);

			//sageti
			arrows = new AnimatedSprite[2];
			for(int i = 0; i < arrows.length; i++)
			{
				arrows[i] = new AnimatedSprite();
				arrows[i].setEngine( pack );
				// The first arrow uses sequence 1 and the second sequence 2; sequence 0 is the
				// title animation.
				arrows[i].setSequence(1 + i);
			}
			
			initStep++;
			break;

		case 7:
			Frame[] softKeyParts = Resources.loadFrames(8203);

			softKeySheet = Resources.loadPack(8194);
			softKeySheet.setParts(softKeyParts);

			softKeyFrames = new FrameRef[2];

			for(int i = 0; i < softKeyFrames.length; i++)
				softKeyFrames[i] = softKeySheet.getFrame(i);

			// The inner slots stay null until case 8 fills them, so this case must run first.
			softKeyRects = new SpriteRect[2][1];
			initStep++;
			break;
		case 8:
			for(int i = 0; i < softKeyRects.length; i++)
			{
				softKeyRects[i][0] = new SpriteRect();
				softKeyFrames[i].collect(0, softKeyRects[i]);
			}

			softKeys = new AnimatedSprite[2];
			
			for(int i = 0; i < softKeys.length; i++)
			{
				softKeys[i] = new AnimatedSprite();
				softKeys[i].setEngine(softKeySheet); 
				softKeys[i].setSequence(i);

				// Soft key i is offset by i * screenWidth, so key 0's rect is measured from the
				// left edge and key 1's from the right edge (x + 240); y is measured from the
				// bottom edge.
				softKeys[i].setX(i * screenWidth + softKeyRects[i][0].x);
				softKeys[i].setY(screenHeight + softKeyRects[i][0].y);
			}
			initStep++;
			break;

		case 9:
			headerFrame = pack.getFrame(0);
			headerRects = new SpriteRect[headerFrame.getSpan()];

			for(int i = 0; i < headerFrame.getSpan(); i++)
				headerRects[i] = new SpriteRect();

			headerFrame.collect(0, headerRects);
			initStep++;
			break;
		case 10:
			bodyFrame = pack.getFrame(1);
			bodyRects = new SpriteRect[bodyFrame.getSpan()];

			for(int i = 0; i < bodyFrame.getSpan(); i++)
				bodyRects[i] = new SpriteRect();

			bodyFrame.collect(0, bodyRects);

			initStep++;
			break;
		case 11:
			footerFrame = pack.getFrame(2);
			footerRects = new SpriteRect[footerFrame.getSpan()];

			for(int i = 0; i < footerFrame.getSpan(); i++)
				footerRects[i] = new SpriteRect();

			footerFrame.collect(0, footerRects);

			initStep++;
			Resources.releaseCache();
			break;							
			
		default:
			loading = false;
			break;
		}
	}

	/**
	 * Arrows and soft keys exist only after cases 6 and 8, which is why they are advanced only
	 * once loading has finished.
	 */
	public void update(int delta) {

		if (loading) {
			init();
			return;
		}

		anim.advance(delta);

		for(int i = 0; i < 2; i++)
			arrows[i].advance(delta);

		for(int i = 0; i < softKeys.length; i++)
			softKeys[i].advance(delta);		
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

		// Title string 8 is centred on titleRects[0] with the same half-screen offsets used for
		// the option rects.
		font2.drawStringAt(g, texts[language].getString(8), 
				titleRects[0].x + screenWidth / 2 + titleRects[0].width / 2, 
				(titleRects[0].y + screenHeight / 2 + titleRects[0].height / 2), Graphics.HCENTER | Graphics.BASELINE);

		font2.drawStringAt(g, texts[language].getString(38), 
		    			optionRects[0][0].x + screenWidth / 2 + optionRects[0][0].width / 2, 
		    			optionRects[0][0].y+ screenHeight / 2 + optionRects[0][0].height / 2, 
		    			Graphics.HCENTER | Graphics.BASELINE);
		font2.drawStringAt(g, texts[language].getString(1), 
		    			optionRects[0][1].x + screenWidth / 2 + optionRects[0][1].width / 2, 
		    			optionRects[0][1].y+ screenHeight / 2 + optionRects[0][1].height / 2, 
		    			Graphics.HCENTER | Graphics.BASELINE);

		    //sageti optiuni indicat framul curent
		    for(int i = 0; i < arrows.length; i++){
		     	// Arrow i goes on row 1+i in the column of the selected entry, at the rect's
		     	// centre minus half the arrow's preferred height.
		     	arrows[i].renderAt(g,
		     			optionRects[1+i][selected].x + screenWidth / 2 + optionRects[1+i][selected].width / 2, 
		     			optionRects[1+i][selected].y + screenHeight / 2 + optionRects[1+i][selected].height / 2 - arrows[i].getPrefHeight(0) / 2,
		     			0);
		     		
		    } 
 		//indicatiile de joc
 		for(int i = 0; i < softKeyFrames.length; i++)
 			softKeyFrames[i].renderAt(g, i * screenWidth, screenHeight, 0);

 		// The left label starts one space width in from the left edge, with its bottom on the
 		// bottom of the first soft-key rect; the right label mirrors this from the right edge.
 		font4.drawStringAt(g, texts[language].getString(15),   
 		        font4.stringWidth (" "), 
 		        screenHeight+softKeyRects[0][0].y + softKeyRects[0][0].height, 
             Graphics.LEFT | Graphics.BOTTOM);
 		
 		font4.drawStringAt(g, texts[language].getString(40),   
 		        screenWidth-font4.stringWidth (" "), 
         screenHeight+softKeyRects[1][0].y + softKeyRects[1][0].height,
         Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void onSizeChanged(int usableHeight){
	}

	/**
	 * A release (kind 2) clears pressedFlag so the next press can change the selection; every
	 * event is dropped while loading.
	 */
	public void keyEvent(int kind, int keyCode) {
		if(loading)
			return;
		switch(kind)
		{
		case 2: // key released
			pressedFlag	= false;
			break;
		case 0: // key pressed
			switch (keyCode) {
			case 2:
			case 20:
			case 32:
				// A press while pressedFlag is still set leaves the selection alone. Example: a
				// select-0 press followed by a select-1 press with no release keeps selected at 0.
				if(!pressedFlag){
					selected  = 0;
					pressedFlag	= true;
				}
				break;
			case 5:
			case 22:
			case 33:
				if(!pressedFlag){
					selected  = 1;
					pressedFlag	= true;
				}
				break;					
			// Confirm: selected 0 opens the sound screen and 1 the language screen, both with
			// false; any other value does nothing.
			case 8:
			case 21:
			case 29:
				switch (this.selected ) {
				case 0:
					game.openSound(false);
					break;					
				case 1:
					game.openLanguage(false);
					break;					
				default:
					break;
				}			
				break;
			// Returns to the main menu whatever the selection or pressedFlag.
			case 27:
				game.openMainMenu();
				break;
			}
		}
	}
	
	public void onEnter() {
		
	}
	@Override
	public void startMusic() {
		// musicOn is the saved setting read at construction, so music starts only if it was on
		// then.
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
