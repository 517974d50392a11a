/*
 * Loads one level from /map{mapId}.mp plus its image banks, then draws the scenery with a camera
 * actor. objects holds sections 0 to 4: section 0 is drawn as a band repeating every 144 px, 2 and
 * 4 as free-placed images, and 3 is copied into the cells grid. items, extras and traps keep
 * sections 6, 7 and 4 as ints for other callers. load runs loadMap before loadImages, because
 * loadMap allocates imageSizes and loadImages fills it. Both steps run only while their arrays are
 * null, so a second load does nothing until release clears them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage
{
	/**
	 * [x][y]: [0] image index or -1 for empty, [1] orientation, [2] flag that must be 0 to draw.
	 */
	public short[][][] cells;
	/**
	 * Row layout: x, y, image index, orientation, param, flag (0 means drawn), anchor.
	 */
	public short[][][] objects;
	public short[][][] imageSizes;
	public int[][] items;
	public int[][] extras;
	/**
	 * Row layout: x, y, image index, param, orientation.
	 */
	public int[][] traps;
	public int widthCells;
	public int heightCells;
	/**
	 * One row per map id 0..9, giving the image set each kind uses; maps 5 to 9 use set 1 for
	 * kinds 0, 2 and 3.
	 */
	public int[][] imageSets = { 
		{ 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0 }, 
		{ 1, 0, 1, 1, 0 }, 
		{ 1, 0, 1, 1, 0 }, 
		{ 1, 0, 1, 1, 0 }, 
		{ 1, 0, 1, 1, 0 }, 
		{ 1, 0, 1, 1, 0 } };
	/**
	 * Image counts per set and kind. Set 1 has only four entries, and kind 4 always takes set 0.
	 * Example: map 7, kind 2 gives counts[1][2] = 3.
	 */
	public int[][] counts = { 
		{ 1, 0, 14, 10, 9 }, 
		{ 1, 0, 3, 8 } };
	public Image[][] images;
	public GameView loader;

	public Stage(GameView game)
	{
		int[] codes = { 7065077, 1191007 };
		new ArrayParser();
		this.loader = game;
	}

	private void loadMap(int mapId)
	{
		if (this.objects == null)
		{
			// Zero-length placeholder rows let the draw loops skip sections the file leaves empty.
			this.objects = new short[8][0][10];
			int spare1 = 0;
			int spare2 = 0;
			int spare3 = 0;
			int spare4 = 0;
			int spare5 = 0;
			int spare6 = 0;
			int spare7 = 0;

			DataInputStream reader = new DataInputStream(this.getClass().getResourceAsStream("/map" + mapId + ".mp"));
			try
			{
				int kind;
				int entry;
				int posX;
				int posY;
				int typeIndex;
				int orientation;
				int param;
				this.imageSizes = new short[5][][];
				for (kind = 0; kind < this.imageSizes.length; ++kind)
					this.imageSizes[kind] = new short[this.counts[this.imageSets[mapId][kind]][kind]][2];
				// The header gives the size in pixels: 640 becomes 40 cells.
				this.widthCells = reader.readShort() / 16;
				this.heightCells = reader.readShort() / 16;
				reader.readInt();
				short sectionCount = reader.readShort();
				this.cells = new short[this.widthCells][this.heightCells][5];
				for (kind = 0; kind < this.widthCells; ++kind)
					for (entry = 0; entry < this.heightCells; ++entry)
					{
						// Cells start empty; only section 3 records fill them.
						this.cells[kind][entry][0] = -1;
					}
				for (kind = 0; kind < sectionCount; ++kind)
				{
					// Sections 1 and 5 get no storage, but their records are still read below so
					// the stream stays aligned.
					if (((entry = reader.readShort()) != 0) && (kind != 1))
					{
						if (kind < 5)
						{
							this.objects[kind] = new short[entry][10];
							if (kind == 4)
							{
								this.traps = new int[entry][5];
							}
						} else if (kind != 5)
							if (kind == 6)
							{
								this.items = new int[entry][5];
							} else if (kind == 7)
							{
								this.extras = new int[entry][5];
							}
					}
					// Each record is 8 bytes: x short, y short, type index byte, orientation byte,
					// param short.
					for (int i = 0; i < entry; ++i)
					{
						posX = reader.readShort();
						posY = reader.readShort();
						typeIndex = reader.readByte();
						orientation = reader.readByte();
						if (kind < 5)
						{
							// Negative orientation codes are remapped; any other value is kept.
							if (orientation == -1)
								orientation = 2;
							else if (orientation == -2)
								orientation = 1;
							else if (orientation == -3)
								orientation = 5;
							else if (orientation == -4)
								orientation = 3;
							else if (orientation == -5)
								orientation = 6;
						} else if (kind == 6)
						{
							// Item orientation becomes a flag: -1 gives 1, anything else 0.
							if (orientation == -1)
								orientation = 1;
							else
								orientation = 0;
						}
						param = reader.readShort();
						if ((kind < 5) && (kind != 1))
						{
							this.objects[kind][i][0] = (short) posX;
							this.objects[kind][i][1] = (short) posY;
							this.objects[kind][i][2] = (short) typeIndex;
							this.objects[kind][i][3] = (short) orientation;
							this.objects[kind][i][4] = (short) param;
							this.objects[kind][i][5] = 0;
							if (kind != 0)
								this.objects[kind][i][6] = 36;
							else
								this.objects[kind][i][6] = 0;
							if (kind == 3)
							{
								this.objects[kind][i][0] = (short) posX;
								this.objects[kind][i][1] = (short) posY;
								this.objects[kind][i][2] = (short) typeIndex;
								this.objects[kind][i][3] = (short) orientation;
								this.objects[kind][i][4] = (short) param;
								this.objects[kind][i][5] = 0;
								// A tile sits in column x/16 and row y/16 - 1; y = 48 gives row 2,
								// which draw puts back at bottom 2*16 + 16 = 48. Only the row is
								// bounds-checked.
								if (((this.objects[3][i][1] / 16) - 1 < this.heightCells) && ((this.objects[3][i][1] / 16) - 1 >= 0))
								{
									this.cells[this.objects[3][i][0] / 16][(this.objects[3][i][1] / 16) - 1][0] = this.objects[kind][i][2];
									this.cells[this.objects[3][i][0] / 16][(this.objects[3][i][1] / 16) - 1][1] = this.objects[kind][i][3];
									this.cells[this.objects[3][i][0] / 16][(this.objects[3][i][1] / 16) - 1][2] = this.objects[kind][i][5];
								}
							}
							if (kind == 4)
							{
								this.traps[i][0] = posX;
								this.traps[i][1] = posY;
								this.traps[i][2] = typeIndex;
								this.traps[i][3] = param;
								this.traps[i][4] = orientation;
							}
						} else if (kind != 5)
						{
							if (kind == 6)
							{
								this.items[i][0] = typeIndex;
								this.items[i][1] = orientation;
								this.items[i][2] = posX;
								this.items[i][3] = posY;
								if (param != 0)
									this.items[i][4] = param;
							} else if (kind == 7)
							{
								this.extras[i][0] = typeIndex;
								this.extras[i][1] = orientation;
								this.extras[i][2] = posX;
								this.extras[i][3] = posY;
								this.extras[i][4] = param;
							}
						}
					}
				}
				reader.close();
				return;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}
	}

	public final void load(int mapId)
	{
		try
		{
			this.loadMap(mapId);
			this.loadImages(mapId);
			return;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Bank paths join kind and set: map 5, kind 3 reads /f31/f31.bin with counts[1][3] = 8 images.
	 */
	private void loadImages(int mapId)
	{
		if (this.images == null)
		{
			this.images = new Image[5][];
			for (int i = 0; i < this.images.length; ++i)
			{
				// A kind with no images, such as kind 1, keeps a null bank.
				if (this.counts[this.imageSets[mapId][i]][i] != 0)
				{
					this.images[i] = new Image[this.counts[this.imageSets[mapId][i]][i]];
					loader.loadImages(this.images[i], "/f" + i + this.imageSets[mapId][i] + "/f" + i + this.imageSets[mapId][i] + ".bin", 0);
					for (int j = 0; j < this.images[i].length; ++j)
					{
						this.imageSizes[i][j][0] = (short) this.images[i][j].getWidth();
						this.imageSizes[i][j][1] = (short) this.images[i][j].getHeight();
					}
				} else
				{
					this.images[i] = null;
				}
			}
		}
	}

	/**
	 * Paint order is background band, section 2, section 4, then the tile grid, so later layers
	 * cover earlier ones.
	 */
	public final void draw(Graphics g, Actor camera)
	{
		for (int i = 0; i < this.objects[0].length; ++i)
			if (this.objects[0][i][5] == 0)
			{
				// Only x follows the camera, modulo 144, and y is fixed. Example: posX 300 gives
				// 12, so x 20 is drawn at 8, and because 20 - 16 = 4 is at most 12, again at 152.
				drawImage(g, this.images[0][this.objects[0][i][2]], this.objects[0][i][0] - camera.posX % 144, this.objects[0][i][1], 36, 0, 0);
				if (this.objects[0][i][0] - 16 <= camera.posX % 144)
				{
					drawImage(g, this.images[0][this.objects[0][i][2]], (this.objects[0][i][0] - camera.posX % 144) + 144, this.objects[0][i][1], 36, 0, 0);
				}
			}
		// Culling treats y as the image bottom, reaching up by the image height.
		for (int i = 0; i < this.objects[2].length; ++i)
			if (((this.objects[2][i][5] == 0) && (this.objects[2][i][0] + this.imageSizes[2][this.objects[2][i][2]][0] >= camera.posX) && (this.objects[2][i][0] <= camera.posX + camera.boxWidth) && (this.objects[2][i][1]
					- this.imageSizes[2][this.objects[2][i][2]][1] <= camera.posY + camera.boxHeight) && (this.objects[2][i][1] >= camera.posY)))
				if (this.objects[2][i][3] != 0)
					this.loader.drawImageRegion(this.images[2][this.objects[2][i][2]], 0, 0, this.imageSizes[2][this.objects[2][i][2]][0], this.imageSizes[2][this.objects[2][i][2]][1], this.objects[2][i][0], this.objects[2][i][1], this.objects[2][i][6]
							, this.objects[2][i][3], -camera.posX, -camera.posY);
				else
					this.loader.drawImageRegion(this.images[2][this.objects[2][i][2]], 0, 0, this.imageSizes[2][this.objects[2][i][2]][0], this.imageSizes[2][this.objects[2][i][2]][1], this.objects[2][i][0], this.objects[2][i][1], this.objects[2][i][6], 0, -camera.posX,
							-camera.posY);

		for (int i = 0; i < this.objects[4].length; ++i)
		{
			// Skips type 4 entries and any with a nonzero param.
			if ((this.objects[4][i][2] != 4)
					&& (this.objects[4][i][5] == 0)
					&& (this.objects[4][i][4] == 0)
					&& (this.objects[4][i][0] + this.imageSizes[4][this.objects[4][i][2]][0] >= camera.posX)
					&& (this.objects[4][i][0] <= camera.posX + camera.boxWidth)
					&& (this.objects[4][i][1] - this.imageSizes[4][this.objects[4][i][2]][1] <= camera.posY + camera.boxHeight)
					&& (this.objects[4][i][1] >= camera.posY))
			{
				if (this.objects[4][i][3] != 0)
					this.loader.drawImageRegion(this.images[4][this.objects[4][i][2]], 0, 0, this.imageSizes[4][this.objects[4][i][2]][0], this.imageSizes[4][this.objects[4][i][2]][1], this.objects[4][i][0], this.objects[4][i][1], this.objects[4][i][6]
							, this.objects[4][i][3], -camera.posX, -camera.posY);
				else
					drawImage(g, this.images[4][this.objects[4][i][2]], this.objects[4][i][0], this.objects[4][i][1], 36, -camera.posX, -camera.posY);
			}
		}
		// Columns run from one left of the camera to one past its right edge; rows run bottom-up
		// within the view.
		int endX = (camera.posX + camera.boxWidth) / 16;
		int startY = camera.posY / 16;
		for (int cellX = camera.posX / 16 - 1; cellX < endX + 1; ++cellX)
			for (int cellY = (camera.posY + camera.boxHeight) / 16; cellY >= startY; --cellY)
				if ((cellX >= 0) && (cellX < this.widthCells) && (cellY >= 0) && (cellY < this.heightCells) && (this.cells[cellX][cellY][2] == 0) && (this.cells[cellX][cellY][0] != -1))
					if (this.cells[cellX][cellY][1] != 0)
						this.loader.drawImageRegion(this.images[3][this.cells[cellX][cellY][0]], 0, 0, this.imageSizes[3][this.cells[cellX][cellY][0]][0], this.imageSizes[3][this.cells[cellX][cellY][0]][1], cellX * 16, cellY * 16 + 16, 36, this.cells[cellX][cellY][1], -camera.posX, -camera.posY);
					else
						drawImage(g, this.images[3][this.cells[cellX][cellY][0]], cellX * 16, cellY * 16 + 16, 36, -camera.posX, -camera.posY);
	}

	/**
	 * Null images are skipped, which matters for banks that failed to load.
	 */
	private static void drawImage(Graphics g, Image image, int x, int y, int anchor, int offsetX, int offsetY)
	{
		if (null != image)
			g.drawImage(image, x + offsetX, y + offsetY, anchor);
	}

	/**
	 * With every array null, the next load reads the map and images again.
	 */
	public final void release()
	{
		this.images = null;
		this.extras = null;
		this.cells = null;
		this.items = null;
		this.images = null;
		this.objects = null;
		this.imageSizes = null;
		this.traps = null;
	}
}
