/*
 * Runs a six-entry main menu that loads its resources in small steps and then turns key presses
 * into screen changes through the ScreenManager. The constructor reads the language, the music
 * setting and five stage flags. While loading is set, update runs one init step per call and paint
 * shows only a loading frame. Afterwards keyEvent moves focus and, on confirm, stores the focused
 * index in pendingAction and switches hintItem to sequence 2. Update dispatches that action once
 * hintItem.advance returns false. Entry 0 can only be focused or act when all five stage flags are
 * set.
 */
import javax.microedition.lcdui.Graphics;

public class MainMenu extends BaseScreen {

	private int screenWidth;
	private int screenHeight;
	private int[] iconOffsets;
	private int columnCount;
	private int rowHeight;
	private AnimatedSprite[] iconSprites;
	boolean selectionActive;
	private Frame[] menuFrames;
	private BitmapFont titleFont;
	private int stage;
	private ScreenManager game;
	private Frame[] iconFrames;
	private FrameRef listFrames;
	private AnimatedSprite cursorItem;
	private SpriteRect[] listItems;
	private AnimatedSprite hintItem;
	/**
	 * String ids for the entry labels, indexed by focus; its length of six keeps focus within 0 to
	 * 5.
	 */
	private int[] entryTextIds;
	/**
	 * Indexed by langIndex, like texts, so langIndex must be 0 to 4.
	 */
	private int[] hintFrameIds;
	private int[] hintSheetIds;
	private int focus;
	private Strings[] texts;
	private FrameRef[] optionFrames;
	private AnimatedSprite[] optionItems;
	/**
	 * Set to -1 in init step 7 and stays -1 until a confirm; while it holds an entry index,
	 * keyEvent ignores all keys.
	 */
	private int pendingAction;
	private SpriteSheet spriteSheet;
	private SpriteSheet hintSheet;
	private boolean loading;
	/**
	 * Index of the next init step; steps 0 to 11 each load one part, and any higher value clears
	 * loading.
	 */
	private int loadStep;
	private Frame[] loadingFrames;
	private int langIndex;
	private boolean music;
	private boolean[] stageFlags;
	private int flagCount;
	private FrameRef headerFrames;
	private FrameRef bodyFrames;
	private FrameRef footerFrames;
	private SpriteRect[] headerItems;
	private SpriteRect[] bodyItems;
	private SpriteRect[] footerItems;
	private boolean musicOn;

	public MainMenu(ScreenManager game) {
		this.columnCount = 1;
		this.rowHeight = 32;
		this.entryTextIds = new int[] { 10, 7, 8, 9, 28, 11 };
		this.hintFrameIds = new int[] { 9221, 9222, 9224, 9223, 9225 };
		this.hintSheetIds = new int[] { 9216, 9217, 9219, 9218, 9220 };
		this.game = game;
		this.screenWidth = 240;
		this.screenHeight = 299;
		this.langIndex = game.language;
		this.music = game.music;
		this.selectionActive = false;
		this.musicOn = game.save.isMusic();
		if (this.musicOn) {
			game.host.currentScene.play(0, 0);
		}
		this.stage = 5;
		this.loadStep = 0;
		this.loading = true;
		this.flagCount = 0;
		// Queries isStageFlag(5, 1) through isStageFlag(5, 5); for example, three true results
		// give a flagCount of 3, which leaves entry 0 locked.
		this.stageFlags = new boolean[5];
		for (int i = 0; i < 5; i++) {
			this.stageFlags[i] = game.isStageFlag(5, i + 1);
			if (this.stageFlags[i]) {
				this.flagCount++;
			}
		}
		this.focus = 0;
		// Focus starts on entry 1 unless all five flags are set, so it never rests on a locked
		// entry.
		if (this.flagCount < 5) {
			this.focus = 1;
		}
		// Loaded here rather than in init because paint draws this frame before the first init
		// step has run.
		this.loadingFrames = Resources.loadFrames(10243);
	}

	@Override
	public void init() {
		int i;
		// Each call does one step and advances loadStep, which spreads loading over several
		// frames; later steps read fields set by earlier ones.
		switch (this.loadStep) {
		case 0: {
			this.menuFrames = Resources.loadFrames(8206);
			(this.titleFont = new BitmapFont()).setGlyphs(this.menuFrames);
			this.titleFont.setLeading(0);
			++this.loadStep;
			break;
		}
		case 1: {
			this.texts = new Strings[5];
			for (i = 0; i < 5; ++i) {
				this.texts[i] = Resources.loadString(2048 + i);
			}
			++this.loadStep;
			break;
		}
		case 2: {
			this.iconFrames = Resources.loadFrames(8210);
			(this.spriteSheet = Resources.loadPack(8197)).setParts(this.iconFrames);
			(this.optionFrames = new FrameRef[2])[0] = this.spriteSheet.getFrame(9);
			this.optionFrames[1] = this.spriteSheet.getFrame(10);
			++this.loadStep;
			break;
		}
		case 3: {
			this.listFrames = this.spriteSheet.getFrame(0);
			++this.loadStep;
			break;
		}
		case 4: {
			// The span count sizes the array, and collect fills the preallocated rects.
			final int spanCount = this.listFrames.getSpan();
			this.listItems = new SpriteRect[spanCount];
			for (int index = 0; index < spanCount; ++index) {
				this.listItems[index] = new SpriteRect();
			}
			this.listFrames.collect(0, this.listItems);
			++this.loadStep;
			break;
		}
		case 5: {
			this.cursorItem = new AnimatedSprite();
			this.cursorItem.setEngine(this.spriteSheet);
			this.cursorItem.setSequence(0);
			this.cursorItem.setX(this.screenWidth / 2);
			this.cursorItem.setY(0);
			++this.loadStep;
			break;
		}
		case 6: {
			final Frame[] hintFrames = Resources.loadFrames(this.hintFrameIds[this.langIndex]);
			(this.hintSheet = Resources.loadPack(this.hintSheetIds[this.langIndex])).setParts(hintFrames);
			(this.hintItem = new AnimatedSprite()).setEngine(this.hintSheet);
			this.hintItem.setSequence(0);
			this.hintItem.setX(this.screenWidth / 2);
			this.hintItem.setY(this.screenHeight / 2);
			++this.loadStep;
			break;
		}
		case 7: {
			this.pendingAction = -1;
			// Comes after the hint resources of step 6 have been loaded.
			Resources.releaseCache();
			++this.loadStep;
			break;
		}
		case 8: {
			this.headerFrames = this.spriteSheet.getFrame(0);
			this.headerItems = new SpriteRect[this.headerFrames.getSpan()];
			for (i = 0; i < this.headerFrames.getSpan(); ++i) {
				this.headerItems[i] = new SpriteRect();
			}
			this.headerFrames.collect(0, this.headerItems);
			++this.loadStep;
			break;
		}
		case 9: {
			this.bodyFrames = this.spriteSheet.getFrame(1);
			this.bodyItems = new SpriteRect[this.bodyFrames.getSpan()];
			for (i = 0; i < this.bodyFrames.getSpan(); ++i) {
				this.bodyItems[i] = new SpriteRect();
			}
			this.bodyFrames.collect(0, this.bodyItems);
			++this.loadStep;
			break;
		}
		case 10: {
			this.footerFrames = this.spriteSheet.getFrame(2);
			this.footerItems = new SpriteRect[this.footerFrames.getSpan()];
			for (i = 0; i < this.footerFrames.getSpan(); ++i) {
				this.footerItems[i] = new SpriteRect();
			}
			this.footerFrames.collect(0, this.footerItems);
			++this.loadStep;
			break;
		}
		case 11: {
			final Frame[] arrowFrames = Resources.loadFrames(8213);
			final SpriteSheet arrowSheet = Resources.loadPack(8200);
			arrowSheet.setParts(arrowFrames);
			(this.optionItems = new AnimatedSprite[2])[0] = new AnimatedSprite();
			this.optionItems[0].setEngine(arrowSheet);
			this.optionItems[0].setSequence(7);
			// Centres each arrow on a footer rect, offset by the anchor (screenWidth/2,
			// screenHeight) where paint draws the footer. For example, x = -100 and width = 20
			// give 30. Step 10 must run first so that footerItems exists.
			this.optionItems[0].setX(this.footerItems[1].x + this.screenWidth / 2 + this.footerItems[1].width / 2);
			this.optionItems[0].setY(this.footerItems[1].y + this.screenHeight + this.footerItems[1].height / 2);
			this.optionItems[1] = new AnimatedSprite();
			this.optionItems[1].setEngine(arrowSheet);
			this.optionItems[1].setSequence(5);
			this.optionItems[1].setX(this.footerItems[2].x + this.screenWidth / 2 + this.footerItems[2].width / 2);
			this.optionItems[1].setY(this.footerItems[2].y + this.screenHeight + this.footerItems[2].height / 2);
			++this.loadStep;
			break;
		}
		default: {
			this.loading = false;
			break;
		}
		}
	}

	@Override
	public void update(final int deltaMillis) {
		// Until loading ends, update only advances loading, so no sprite below is touched before
		// it exists.
		if (this.loading) {
			this.init();
			return;
		}
		// With pendingAction at -1 the switch falls to default, so nothing is dispatched.
		if (!this.hintItem.advance(deltaMillis)) {
			switch (this.pendingAction) {
			case 0: {
				// Repeats the lock from keyEvent; with fewer than five flags, action 0 does
				// nothing.
				if (this.flagCount >= 5) {
					this.game.openLevel(6);
					break;
				}
				break;
			}
			case 1: {
				this.game.openLevelList();
				break;
			}
			case 2: {
				this.game.openSettings();
				break;
			}
			case 3: {
				this.game.openHelp();
				break;
			}
			case 4: {
				this.game.openAbout();
				break;
			}
			case 5: {
				this.game.onFinish();
				break;
			}
			default: {}
			}
		}
		this.cursorItem.advance(deltaMillis);
		for (int i = 0; i < 2; ++i) {
			this.optionItems[i].advance(deltaMillis);
		}
	}

	@Override
	public void paint(final Graphics graphics) {
		graphics.setColor(90, 90, 90);
		// The fill clears the whole screen each frame before the loading frame or the menu is
		// drawn.
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.loading) {
			this.loadingFrames[0].renderAt(graphics, this.screenWidth / 2, this.screenHeight / 2, 0);
			return;
		}
		this.headerFrames.renderAt(graphics, this.screenWidth / 2, 0, 0);
		this.bodyFrames.renderAt(graphics, this.screenWidth / 2, this.screenHeight / 2, 0);
		this.cursorItem.paint(graphics);
		for (int i = 0; i < 2; ++i) {
			// Centres option frames 9 and 10 on body rects 1 and 2, which are relative to the body
			// anchor at the screen centre.
			this.optionFrames[i].renderAt(graphics, this.screenWidth / 2 + this.bodyItems[i + 1].x + this.bodyItems[i + 1].width / 2, this.screenHeight / 2 + this.bodyItems[i + 1].y + this.bodyItems[i + 1].height / 2, 0);
		}
		this.footerFrames.renderAt(graphics, this.screenWidth / 2, this.screenHeight, 0);
		this.hintItem.paint(graphics);
		// The left arrow is hidden on the first selectable entry, the right arrow on the last one
		for (int i = 0; i < 2; ++i) {
			// For example, with flagCount 3 and focus 1 the second clause is false, so the left
			// arrow is hidden, while at focus 5 the right arrow is hidden.
			if ((this.flagCount < 5 || this.focus != 0 || i != 0) && (this.flagCount >= 5 || this.focus != 1 || i != 0) && (this.focus != 5 || i != 1)) {
				this.optionItems[i].paint(graphics);
			}
		}
		// Fetches the focused label from the language's string table and sets its baseline half a
		// text height below the centre of footer rect 0.
		this.titleFont.drawStringAt(graphics, this.texts[this.langIndex].getString(this.entryTextIds[this.focus]), this.screenWidth / 2, this.footerItems[0].y + this.footerItems[0].height / 2 + this.screenHeight + this.titleFont.stringHeight(this.texts[this.langIndex].getString(this.entryTextIds[this.focus])) / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	@Override
	public void lateUpdate(final int deltaMillis) {
	}

	@Override
	public void keyEvent(final int kind, final int keyCode) {
		if (this.loading) {
			return;
		}
		// Once an action is queued, all input is ignored until the screen changes.
		if (this.pendingAction != -1) {
			return;
		}
		switch (kind) {
		case 0: {
			switch (keyCode) {
			case 20:
			case 32:
			case 2: {
				if (this.focus > 0) {
					--this.focus;
					// Stepping back from 1 with entry 0 locked lands on 0 and is put back to 1, so
					// focus stays where it was.
					if (this.focus == 0 && this.flagCount < 5) {
						this.focus = 1;
					}
					break;
				}
				break;
			}
			case 22:
			case 33:
			case 5: {
				// Stops at the last entry, index 5, with no wrap-around.
				if (this.focus < this.entryTextIds.length - 1) {
					++this.focus;
					break;
				}
				break;
			}
			case 21:
			case 34:
			case 8: {
				switch (this.focus) {
				case 0: {
					// A confirm on a locked entry 0 queues nothing, so the menu stays responsive.
					if (this.flagCount >= 5) {
						this.hintItem.setSequence(2);
						this.pendingAction = 0;
						break;
					}
					break;
				}
				case 1: {
					this.hintItem.setSequence(2);
					this.pendingAction = 1;
					break;
				}
				case 2: {
					this.hintItem.setSequence(2);
					this.pendingAction = 2;
					break;
				}
				case 3: {
					this.hintItem.setSequence(2);
					this.pendingAction = 3;
					break;
				}
				case 4: {
					this.hintItem.setSequence(2);
					this.pendingAction = 4;
					break;
				}
				case 5: {
					this.hintItem.setSequence(2);
					this.pendingAction = 5;
					break;
				}
				default: {}
				}
				break;
			}
			default: {
				break;
			}
			}
			break;
		}
		default: {}
		}
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onResume() {
	}

	public void startMusic() {
		// Restarts the same track the constructor plays, and only when the saved music setting is
		// on.
		if (this.musicOn) {
			this.game.host.currentScene.play(0, 0);
		}
	}
}
