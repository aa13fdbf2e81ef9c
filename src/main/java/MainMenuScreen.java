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
	private Strings    animations[];
	private FrameRef tileGroup;
	private SpriteRect[] tiles;


	private SpriteSheet   pack;
	private SpriteSheet   fontPack;


	private boolean loading;
	private int	 initStep;
	private Frame[] loadingImages;
	private int levelIndex;

	private boolean flagQ;


	private SpriteRect[] lahItems;
	private int  selected;
	private int[] barCounts = { 38, 0 + 1 };
	private AnimatedSprite[] bars;
	private SpriteRect[][] grid;

	private	FrameRef[]  icons;
	private SpriteRect[][] cols;
	private AnimatedSprite[] bars2;

	private FrameRef groupT;
	private FrameRef groupU;
	private FrameRef groupV;
	private SpriteRect[] tilesW;
	private SpriteRect[] tilesX;
	private SpriteRect[] tilesY;

	private boolean musicOn;

	public MainMenuScreen(ScreenManager gameCanvas)
	{
		this.speed		= 0 + 1;
		this.tileSize	= 32;

		this.game		= gameCanvas;
		this.screenWidth	= 240;
		this.screenHeight	= 299;

		this.levelIndex	= game.language;
		this.flagQ	   = game.music;

		this.dirty		= false;

		this.musicOn = game.save.isMusic();

		// sprites
		this.initStep	= 0;
		this.loading	=  true;
		this.loadingImages =  Resources.loadFrames(10243 );
	}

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
			font3.setGlyphs(fontData4);
			font3.setLeading(0);
			font4.setGlyphs(fontData3);
			font4.setLeading(0);

			initStep++;
			break;
		case 1:
			animations = new Strings[5];

			for (int i = 0; i < 5; i++){				
					animations[i] = Resources.loadString(2048 + i);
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

			anim.setX( screenWidth/2 );
			anim.setY( 0 );

			initStep++;
			break;				
		case 5:
			//linia de jos
			FrameRef group = pack.getFrame(11);
	    	int span = group.getSpan();
	    	lahItems = new SpriteRect[span];
			for(int i = 0; i < group.getSpan(); i++)
				lahItems[i] = new SpriteRect();

			group.collect(0, lahItems);
			this.selected  = 0;

			initStep++;
			break;					
		case 6:
			
			FrameRef group2 = pack.getFrame(11);
			grid = new SpriteRect[3][];
	    	
	    	for (int i=0; i < 3; i++){
	    		grid[i] = new SpriteRect[2];    		
				
	    		for (int j=0; j < 2; j++)
	    			grid[i][j] = new SpriteRect();
	    	}

			group2.collectInto(0, grid[0], 0);
			group2.collectInto(0, grid[1], 0 + 2);
			group2.collectInto(0, grid[2], 0 + 3);

			//sageti
			bars = new AnimatedSprite[2 + 0];
			for(int i = 0; i < bars.length; i++)
			{
				bars[i] = new AnimatedSprite();
				bars[i].setEngine( pack );
				bars[i].setSequence(0 + 1 + i);
			}
			
			initStep++;
			break;

		case 7:
			Frame[] fonts = Resources.loadFrames(8203);

			fontPack = Resources.loadPack(8194);
			fontPack.setParts(fonts);

			icons = new FrameRef[2];

			for(int i = 0; i < icons.length; i++)
				icons[i] = fontPack.getFrame(i);

			cols = new SpriteRect[2][1];
			initStep++;
			break;
		case 8:
			for(int i = 0; i < cols.length; i++)
			{
				cols[i][0] = new SpriteRect();
				icons[i].collect(0, cols[i]);
			}

			bars2 = new AnimatedSprite[2];
			
			for(int i = 0; i < bars2.length; i++)
			{
				bars2[i] = new AnimatedSprite();
				bars2[i].setEngine(fontPack); 
				bars2[i].setSequence(i);

				bars2[i].setX(i * screenWidth + cols[i][0].x);
				bars2[i].setY(screenHeight + cols[i][0].y);
			}
			initStep++;
			break;

		case 9:
			groupT = pack.getFrame(0);
			tilesW = new SpriteRect[groupT.getSpan()];

			for(int i = 0; i < groupT.getSpan(); i++)
				tilesW[i] = new SpriteRect();

			groupT.collect(0, tilesW);
			initStep++;
			break;
		case 10:
			groupU = pack.getFrame(1);
			tilesX = new SpriteRect[groupU.getSpan()];

			for(int i = 0; i < groupU.getSpan(); i++)
				tilesX[i] = new SpriteRect();

			groupU.collect(0, tilesX);

			initStep++;
			break;
		case 11:
			groupV = pack.getFrame(2);
			tilesY = new SpriteRect[groupV.getSpan()];

			for(int i = 0; i < groupV.getSpan(); i++)
				tilesY[i] = new SpriteRect();

			groupV.collect(0, tilesY);

			initStep++;
			Resources.releaseCache();
			break;							
			
		default:
			loading = false;
			break;
		}
	}

	public void update(int delta) {

		if (loading) {
			init();
			return;
		}

		anim.advance(delta);

		for(int i = 0; i < 0 + 2; i++)
			bars[i].advance(delta);

		for(int i = 0; i < bars2.length; i++)
			bars2[i].advance(delta);		
	}

	public void paint(Graphics g) {	
		//Background
		g.setColor(90, 90, 90);
		g.fillRect(0, 0, screenWidth, screenHeight);

		
		if (loading) {
			loadingImages[0].renderAt(g, screenWidth / 2, screenHeight / 2, 0);
			return;
		}

		groupT.renderAt(g, screenWidth / 2, 0, 0);
		groupU.renderAt(g, screenWidth / 2, screenHeight / 2, 0);
		
		anim.paint(g);

		font2.drawStringAt(g, animations[levelIndex].getString(8), 
				lahItems[0].x + screenWidth / 2 + lahItems[0].width / 2, 
				(lahItems[0].y + screenHeight / 2 + lahItems[0].height / 2), Graphics.HCENTER | Graphics.BASELINE);

		font2.drawStringAt(g, animations[levelIndex].getString(38), 
		    			grid[0][0].x + screenWidth / 2 + grid[0][0].width / 2, 
		    			grid[0][0].y+ screenHeight / 2 + grid[0][0].height / 2, 
		    			Graphics.HCENTER | Graphics.BASELINE);
		font2.drawStringAt(g, animations[levelIndex].getString(1), 
		    			grid[0][1].x + screenWidth / 2 + grid[0][1].width / 2, 
		    			grid[0][1].y+ screenHeight / 2 + grid[0][1].height / 2, 
		    			Graphics.HCENTER | Graphics.BASELINE);

		    //sageti optiuni indicat framul curent
		    for(int i = 0; i < bars.length; i++){
		     	bars[i].renderAt(g,
		     			grid[1+i][selected].x + screenWidth / 2 + grid[1+i][selected].width / 2, 
		     			grid[1+i][selected].y + screenHeight / 2 + grid[1+i][selected].height / 2 - bars[i].getPrefHeight(0) / 2,
		     			0);
		     		
		    } 
 		//indicatiile de joc
 		for(int i = 0; i < icons.length; i++)
 			icons[i].renderAt(g, i * screenWidth, screenHeight, 0);

 		font4.drawStringAt(g, animations[levelIndex].getString(15),   
 		        font4.stringWidth (" "), 
 		        screenHeight+cols[0][0].y + cols[0][0].height, 
             Graphics.LEFT | Graphics.BOTTOM);
 		
 		font4.drawStringAt(g, animations[levelIndex].getString(40),   
 		        screenWidth-font4.stringWidth (" "), 
         screenHeight+cols[1][0].y + cols[1][0].height,
         Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void onSizeChanged(int usableHeight){
	}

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
				if(!pressedFlag){
					selected  = 0;
					pressedFlag	= true;
				}
				break;
			case 5:
			case 22:
			case 33:
				if(!pressedFlag){
					selected  = 0 + 1;
					pressedFlag	= true;
				}
				break;					
			case 8:
			case 21:
			case 29:
				switch (this.selected ) {
				case 0:
					game.openSound(false);
					break;					
				case 1+0:
					game.openLanguage(false);
					break;					
				default:
					break;
				}			
				break;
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
