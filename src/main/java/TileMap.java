import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid-based rendering layer for tiles and sprites.
 * <p>
 * {@code TileMap} manages a rectangular grid of tiles arranged in a fixed number of columns and rows,
 * along with a pool of sprites drawn on top of that grid.
 * <p>
 * <b>Tile Grid System:</b>
 * <ul>
 * <li>Tiles are cut from a single tile sheet image.</li>
 * <li>Each grid position holds a tile number whose low 12 bits select the tile within the tile sheet,
 * counting from left to right and top to bottom, starting at {@code 1}.</li>
 * <li>A tile number of {@code 0} means no tile is drawn at that position.</li>
 * </ul>
 * <p>
 * <b>Sprites:</b>
 * <ul>
 * <li>Sprites are kept in a fixed number of slots, linked in insertion order, and drawn in that order.</li>
 * <li>Unused slots form a free list, see {@link #allocateSlots(int)}, {@link #addSprite(Widget, int, int, int)}
 * and {@link #removeSprite(int)}.</li>
 * </ul>
 */
public final class TileMap {

	/**
	 * Whether the map is drawn into an off-screen buffer.
	 */
	private final boolean buffered;

	/**
	 * The width of the map either if it is buffered or not.
	 */
	private final int width;
	
	/**
	 * The height of the map either if buffered or not.
	 */
	private final int height;

	/**
	 * True when the map is buffered and the cached option was given.
	 */
	private final boolean cached;

	/**
	 * When set, the tile sheet is not kept and tiles are not drawn.
	 */
	private final boolean keepTiles;
	
	/**
	 * The x-offset of the visible area within the map.
	 */
	private int originX;
	
	/**
	 * The y-offset of the visible area within the map.
	 */
	private int originY;

	/**
	 * The off-screen buffer of a buffered map.
	 */
	private Image cacheImage;
	
	/**
	 * The graphics object of the off-screen buffer.
	 */
	private Graphics cacheGraphics;
	
	/**
	 * The number of tile columns and rows.
	 */
	private int cols, rows;

	/**
	 * The array that holds the indices of the tile that is mapped at the specified location.
	 */	
	private short[] tileIndex;
	
	private char[] unusedChars;
	
	/**
	 * The image the tiles are cut from.
	 */
	private Image tileSheet;
	
	/**
	 * The source x,y coordinate.
	 */
	private char[] tileSrcX, tileSrcY;

	/**
	 * The size of a tile in pixels.
	 */
	private int tileWidth, tileHeight;
	
	private int spriteCount;
	
	private Widget[] sprites;
	
	private short[] spriteX, spriteY, spriteW, spriteH, spriteFrame, spriteAnim;
	
	private byte[] spriteFlags;
	
	private int[] spriteData;

	private int spriteTotal;
	
	private boolean spritesReady;
	
	private boolean spritesCompact;
	
	private int[] spriteOrder;
	
	/**
	 * The sprite held in each slot.
	 */
	private Widget[] slots;
	
	/**
	 * The packed position and frame of each slot.
	 */
	private int[] slotKeys;
	
	/**
	 * The next slot in the sprite list or the free list.
	 */
	private short[] slotNext;
	
	/**
	 * The previous slot in the sprite list.
	 */
	private short[] slotPrev;
	
	/**
	 * The first slot of the sprite list, drawn first.
	 */
	private int slotHead;
	
	/**
	 * The last slot of the sprite list, drawn last.
	 */
	private int slotTail;
	
	/**
	 * The first free slot.
	 */
	private int slotFree;
	
	/**
	 * When set, the tiles are not drawn.
	 */
	private boolean hidden;

	/**
	 * Creates an unbuffered {@code TileMap} of the given size.
	 * 
	 * @param width    The width of the map in pixels.
	 * @param height   The height of the map in pixels.
	 */
	public static TileMap create(final int width, final int height) {
		return new TileMap(false, false, false, width, height);
	}

	/**
	 * Creates a new {@code TileMap} with a given buffering mode.
	 * 
	 * @param buffered If <code>true</code>, the map layer is buffered.
	 * @param keepTiles If <code>true</code>, the tile sheet is not kept and tiles are not drawn.
	 * @param cached   Passed on when the buffer is created.
	 * @param width    The width of the map in pixels.
	 * @param height   The height of the map in pixels.
	 */
	private TileMap(final boolean buffered, final boolean keepTiles, final boolean cached, final int width, final int height) {
		// Initialize the variables
		this.buffered = buffered;
		this.width = width;
		this.height = height;
		if (buffered && cacheImage == null) {
			System.gc();
			this.cacheImage = GameCanvas.imageFactory.createBuffer(width, height, cached, 0);
			// Create the graphics that draws into the buffer
			this.cacheGraphics = this.cacheImage.getGraphics();
		}
		this.cached = buffered && cached;
		this.keepTiles = keepTiles;
		// Starts with no sprite slots. allocateSlots must be called with a positive count before
		// addSprite.
		allocateSlots(0);
	}

	/**
	 * Sets the offset of the visible area within the map.
	 * 
	 * @param originX The offset in the x direction.
	 * @param originY The offset in the y direction.
	 */
	public void setOrigin(final int originX, final int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	/**
	 * Returns the x-offset of the visible area.
	 */
	public int getOriginX() {
		return this.originX;
	}

	/**
	 * Returns the y-offset of the visible area.
	 */
	public int getOriginY() {
		return this.originY;
	}
	
	/**
	 * Draws the map if it is not buffered.
	 * 
	 * @param graphics The graphics object.
	 */
	public void paint(final Graphics graphics) {
		if (!this.buffered) {
			this.paintClipped(graphics);
		}
	}

	/**
	 * Narrows the drawn area to the current clip, draws it and restores the clip afterwards.
	 * 
	 * @param graphics The graphics object.
	 */
	private void paintClipped(final Graphics graphics) {
		// Position of the drawn area within the map (ox, oy) and on screen (x, y)
		int ox = this.originX, oy = this.originY, x = 0, y = 0;
		int w = this.width, h = this.height;

		// Cut the area to the horizontal clip bounds
		int mx = graphics.getClipX();
		// Example: for width 240 and clip x 10 with width 100, the left cut gives w 230, ox + 10
		// and x 10. The right overshoot is 10 + 230 - 110 = 130, which leaves w at 100.
		if (mx > 0) {
			w -= mx;
			ox += mx;
			x += mx;
		}
		mx += graphics.getClipWidth();
		mx = (x + w) - mx;
		if (mx > 0) {
			w -= mx;
		}

		// Cut the area to the vertical clip bounds
		int my = graphics.getClipY();
		if (my > 0) {
			h -= my;
			oy += my;
			y += my;
		}
		my += graphics.getClipHeight();
		my = (y + h) - my;
		if (my > 0) {
			h -= my;
		}
		
		// Nothing is visible
		if (w <= 0 || h <= 0) {
			return;
		}

		// Save the clip, it is changed while drawing
		int cx = graphics.getClipX();
		int cy = graphics.getClipY();
		int cw = graphics.getClipWidth();
		int ch = graphics.getClipHeight();
		
		this.paintLayers(graphics, ox, oy, x, y, w, h);

		graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws the tiles and sprites of the given area.
	 * 
	 * @param graphics The graphics object in which rendering operations are transformed to.
	 * @param ox The x position of the area within the map.
	 * @param oy The y position of the area within the map.
	 * @param x The x position on screen to begin drawing at.
	 * @param y The y position on screen to begin drawing at.
	 * @param w The width of the area in pixels.
	 * @param h The height of the area in pixels.
	 */
	private void paintLayers(final Graphics graphics, final int ox, final int oy, final int x, final int y, final int w, final int h) {
		// Restrict drawing to the visible part of the map
		graphics.setClip(x, y, w, h);
		
		if (!this.hidden) {
			if (this.cached) {
				this.paintEmpty(graphics, x, y, w, h);
			}
			if (this.tileIndex != null) {
				this.paintTiles(graphics, ox, oy, x, y, w, h);
			}
		}

		// Sprites are drawn after the tiles, so they cover them. They are drawn even when the
		// tiles are hidden.
		if (this.slotHead >= 0) {
			this.paintSprites(ox, oy, x, y, w, h, this.hidden, graphics);
		}
	}

	private void paintEmpty(final Graphics graphics, final int sx, final int sy, final int sw, final int sh) {
	}

	/**
	 * Draws the tiles that fall inside the given area, walking from the bottom-right tile
	 * back to the top-left one and cropping the tiles on the edges.
	 * 
	 * @param graphics The graphics object in which rendering operations are transformed to.
	 * @param ox The x position of the area within the map.
	 * @param oy The y position of the area within the map.
	 * @param x The x position on screen to begin drawing at.
	 * @param y The y position on screen to begin drawing at.
	 * @param w The width of the area in pixels.
	 * @param h The height of the area in pixels.
	 */
	private void paintTiles(final Graphics graphics, final int ox, final int oy, final int x, final int y, final int w, final int h) {
		// Last tile column and row of the area, the number of further columns and rows, and the grid index of the last tile
		int tx = (ox + w - 1) / this.tileWidth, cx = tx - ox / this.tileWidth, ty = (oy + h - 1) / this.tileHeight, ti = tx + ty * this.cols, cy = ty - oy / this.tileHeight;
		
		// Pixels cut off the first tiles (lstart, tstart) and the last tiles (lend, tend)
		int lstart = ox % this.tileWidth;
		int tstart = oy % this.tileHeight;
		// Java's % keeps the sign of the dividend, so this is negative or zero and is moved into
		// range. In the example, lstart is 4 and lend is -44 % 16 = -12, plus 16, giving 4.
		// Columns 1 to 3 cover pixels 16 to 63, and 4 pixels are cut from each end to leave 20 to
		// 59.
		int lend = -(lstart + w) % this.tileWidth;
		if (lend < 0) {
			lend += this.tileWidth;
		}
		int tend = -(tstart + h) % this.tileHeight;
		if (tend < 0) {
			tend += this.tileHeight;
		}

		// Screen position of the last tile
		int dx = x - lstart + this.tileWidth * cx;
		int dy = y - tstart + this.tileHeight * cy;

		int tile;
		int srcX, srcY;
		// Tiles are visited in reverse, so ti simply counts down within each row.
		for (int s = cy; s >= 0; --s) {
			for (int t = cx; t >= 0; --t) {
				// Only the low 12 bits select the tile, and higher bits of the grid value are
				// ignored here. A tile number above the number of whole tiles in the sheet indexes
				// past tileSrcX.
				if ((tile = this.tileIndex[ti--] & 0xFFF) > 0) {
					// Tile numbers start at 1
					--tile;
					int ox2 = 0, oy2 = 0;
					int ew = 0, eh = 0;
					
					if (t == 0) {
						// Left bound crop size
						ox2 = lstart;
					}
					if (t == cx) {
						// Right bound crop size
						ew = lend;
					}
					if (s == 0) {
						// Top bound crop size
						oy2 = tstart;
					}
					if (s == cy) {
						// Bottom bound crop size
						eh = tend;
					}

					if (!this.keepTiles) {
						// The crop moves both the source and the destination, so edge tiles cover
						// only the part inside the area.
						graphics.drawRegion(this.tileSheet, this.tileSrcX[tile] + ox2, this.tileSrcY[tile] + oy2, this.tileWidth - ox2 - ew, this.tileHeight - oy2 - eh, 0, dx + ox2, dy + oy2, Graphics.TOP | Graphics.LEFT);
					}
				}
				dx -= this.tileWidth;
			}
			// Move to the last tile of the row above
			ti += 1 + cx - this.cols;
			dx += this.tileWidth * (cx + 1);
			dy -= this.tileHeight;
		}
	}

	/**
	 * Sets the grid size, the tile sheet and the tile size, clears the grid and computes
	 * the source position of each tile in the sheet.
	 *
	 * @param cols The number of tiles horizontally in the level.
	 * @param rows The number of tiles vertically in the level.
	 * @param newTileSheet The image the tiles are cut from.
	 * @param newTileWidth The width of a tile.
	 * @param newTileHeight The height of a tile.
	 */
	public void setTileSheet(int cols, int rows, Image newTileSheet, int newTileWidth, int newTileHeight) {
		// Every grid cell is reset to 0, so all tiles must be set again after this call.
		int width = newTileSheet.getWidth();
		int height = newTileSheet.getHeight();
		releaseTiles();

		this.cols = cols;
		this.rows = rows;
		this.tileIndex = new short[cols * rows];
		this.unusedChars = new char[0];

		this.tileWidth = newTileWidth;
		this.tileHeight = newTileHeight;

		// Number of whole tiles in the sheet and the last possible tile positions
		int count = ((width / this.tileWidth) * (height / this.tileHeight));
		int currWidth = width - this.tileWidth;
		int currHeight = height - this.tileHeight;

		// Source positions are stored row by row, left to right
		if (!this.keepTiles) {
			this.tileSheet = newTileSheet;

			this.tileSrcX = new char[count];
			this.tileSrcY = new char[count];
			int currIndex = 0;
			for (int t = 0; t <= currHeight; t += this.tileHeight) {
				for (int s = 0; s <= currWidth; s += this.tileWidth) {
					this.tileSrcX[currIndex] = (char) s;
					this.tileSrcY[currIndex] = (char) t;
					currIndex++;
				}
			}
		}
	}

	/**
	 * Drops the grid and, unless tiles are not kept, the tile sheet and the tile source positions.
	 */
	public void releaseTiles() {
		this.tileIndex = null;
		if (!this.keepTiles) {
			this.tileSheet = null;
			this.tileSrcX = null;
			this.tileSrcY = null;
		}

		System.gc();
	}

	/**
	 * Sets the tile at the specified location to the specified index.
	 * @param col The indexed column of the tilemap.
	 * @param row The indexed row of the tilemap.
	 * @param index The tile index the map will be set to.
	 */
	public void setTile(int col, int row, int index) {
		// The value is stored as a short, and drawing uses only its low 12 bits, so tile numbers
		// run from 1 to 4095; 0 leaves the cell empty. Column and row must lie inside the grid set
		// by setTileSheet.
		this.tileIndex[row * this.cols + col] = (short) index;
	}

	/**
	 * Clears and reallocates the sprite arrays; they are compact when the map is taller than wide.
	 * @param count the amount of sprite buffers to allocate.
	 */
	public void resize(final int count) {
		final int width = this.cols * this.tileWidth;
		// Compact when the map is taller than it is wide in pixels. For 20 by 30 tiles of 16
		// pixels, 480 > 320.
		final boolean isCompact = this.rows * this.tileHeight > width;
		this.allocateSprites(count, isCompact);
	}

	/**
	 * Clears the sprite arrays and, if {@code count} is positive, allocates them with that size.
	 *
	 * @param count The size of the sprite arrays.
	 * @param compact The compact flag, stored only when arrays are allocated.
	 */
	public void allocateSprites(final int count, final boolean compact) {
		// When count is not positive, spritesCompact keeps its previous value.
		this.spriteCount = 0;
		this.sprites = null;
		this.spriteX = null;
		this.spriteY = null;
		this.spriteW = null;
		this.spriteH = null;
		this.spriteFrame = null;
		this.spriteAnim = null;
		this.spriteFlags = null;
		this.spriteData = null;
		this.spriteTotal = 0;
		this.spritesReady = true;
		this.spriteOrder = null;
		System.gc();

		if (count > 0) {
			this.spritesCompact = compact;
			this.sprites = new Widget[count];
			this.spriteX = new short[count];
			this.spriteY = new short[count];
			this.spriteW = new short[count];
			this.spriteH = new short[count];
			this.spriteFrame = new short[count];
			this.spriteAnim = new short[count];
			this.spriteFlags = new byte[count];
			this.spriteData = new int[count];
			this.spriteOrder = new int[count];
		}
	}

	/**
	 * Creates the free list for active sprites, or re-initializes them.
	 *
	 * @param count The total number of sprite slots to be allocated,
	 */
	public void allocateSlots(final int count) {
		this.slots = null;
		this.slotKeys = null;
		this.slotNext = null;
		this.slotPrev = null;
		this.slotHead = -1;
		this.slotTail = -1;
		this.slotFree = -1;

		System.gc();
		if (count > 0) {
			this.slots = new Widget[count];
			this.slotKeys = new int[count];
			// All slots start on the free list, each linked to the next one
			this.slotNext = new short[count];
			// The k++ on the left runs first, so slot k is linked to k + 1 and the free list runs
			// 0, 1, ..., count - 1. Slot numbers are stored as shorts, so count must stay below
			// 32768.
			for (int k = 0; k < count - 1;) {
				this.slotNext[k++] = (short) k;
			}
			this.slotNext[count - 1] = -1;
			this.slotPrev = new short[count];
			this.slotFree = 0;
		}
	}

	/**
	 * Takes the first free slot, appends it to the end of the sprite list and stores
	 * the sprite with its position and frame in it.
	 *
	 * @param sprite The sprite to add.
	 * @param px The x position of the sprite.
	 * @param py The y position of the sprite.
	 * @param frame The frame of the sprite.
	 * @return The index of the slot used.
	 */
	public int addSprite(final Widget sprite, final int px, final int py, final int frame) {
		// A free slot must exist: with slotFree at -1, slotNext[-1] throws.
		final int index = this.slotFree;
		this.slotFree = this.slotNext[index];

		// Append the slot to the end of the sprite list
		if (this.slotHead < 0) {
			this.slotHead = index;
		} else {
			this.slotNext[this.slotTail] = (short) index;
		}
		this.slotNext[index] = -1;
		this.slotPrev[index] = (short) this.slotTail;
		this.slotTail = index;

		// Pack x into the top 15 bits, y into bits 2 to 16 and the frame into the low 2 bits
		this.slots[index] = sprite;
		// The stored position is the sprite's top-left corner, shifted by getLeft and getTop.
		// paintSprites subtracts the same offsets before renderAt.
		final int lx = px + sprite.getLeft(frame), ly = py + sprite.getTop(frame);
		// Only the low 15 bits of lx and ly survive, so both must lie in -16384 to 16383, and
		// frame must be 0 to 3. Example: lx 10, ly -3 and frame 1 give 0x140000 | 0x1FFF4 | 1 =
		// 0x15FFF5.
		this.slotKeys[index] = ((lx << 17) | (ly << 17) >>> 15) | frame;
		return index;
	}

	/**
	 * Unlinks the slot from the sprite list and returns it to the free list.
	 *
	 * @param slot The slot returned by {@link #addSprite(Widget, int, int, int)}.
	 */
	public void removeSprite(final int slot) {
		// The slot must be in the sprite list. Removing a slot that is already free would link it
		// into the free list twice.
		final int prev = this.slotPrev[slot];
		final int next = this.slotNext[slot];
		if (prev >= 0) {
			this.slotNext[prev] = (short) next;
		} else {
			this.slotHead = next;
		}
		if (next >= 0) {
			this.slotPrev[next] = (short) prev;
		} else {
			this.slotTail = prev;
		}
		this.slotNext[slot] = (short) this.slotFree;
		this.slotFree = slot;
		this.slots[slot] = null;
	}

	/**
	 * Draws the sprites of the sprite list that overlap the given area, in list order.
	 *
	 * @param sx The x position of the area within the map.
	 * @param sy The y position of the area within the map.
	 * @param ox The x position of the area on screen.
	 * @param oy The y position of the area on screen.
	 * @param mw The width of the area.
	 * @param mh The height of the area.
	 * @param clear Whether the tiles are hidden.
	 * @param graphics The graphics object where the sprites are drawn on.
	 */
	private void paintSprites(final int sx, final int sy, final int ox, final int oy, final int mw, final int mh, final boolean clear, final Graphics graphics) {
		int i = 0, slot = 0;
		boolean pass = false;
		if (!clear && !this.buffered) {
			i = this.slotHead;
		}
		int vax = mw + sx, vay = mh + sy;
		// px and py turn map positions into screen positions. A sprite at map x 100, drawn for an
		// area at sx 80 and screen x 0, lands at 20.
		int px = sx - ox, py = sy - oy;
		while (true) {
			if (!pass) {
				if (i < 0) {
					break;
				}
				slot = i;
				i = this.slotNext[i];
			}

			// Unpack the position and frame stored by addSprite
			final int key = this.slotKeys[slot];
			// Arithmetic shifts restore the signs. For 0x15FFF5, key >> 17 is 10, and (short) (key
			// >> 1) is -6, which one more shift turns into -3.
			final int vbx = key >> 17, vby = ((short) (key >> 1)) >> 1;
			// Sprites starting at or past the right or bottom edge of the area are skipped. The
			// next check skips sprites ending at or before the left or top edge.
			if (vbx >= vax || vby >= vay) {
				continue;
			}
			final int frame = key & 3;
			final Widget sprite = this.slots[slot];
			if (sprite == null || vbx + sprite.getPrefWidth(frame) <= sx || vby + sprite.getPrefHeight(frame) <= sy) {
				continue;
			}
			sprite.renderAt(graphics, vbx - sprite.getLeft(frame) - px, vby - sprite.getTop(frame) - py, frame);
		}
	}
	
}
