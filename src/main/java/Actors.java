/*
 * Manages pickups, rising damage numbers and numbered bubbles over the play field, all in world
 * coordinates shifted by canvas.gameActor, which serves as the camera. loadImages must run before
 * loadProps, because prop sizes are read from propImages. loadProps and loadCoins build the
 * per-level cursor arrays, and reset or clearEntities drop them. Each update spawns number shots
 * from damaged actors, applies any pickup the player touches and toggles the bubble frame; draw
 * and drawCoins then render what lies in view. fireUnlocked and shieldUnlocked survive
 * clearEntities, so taken upgrades stay hidden when a level is rebuilt.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actors
{
	/**
	 * Width and height of each prop image, parallel to props; loadProps replaces the three-row
	 * placeholder with one row per prop.
	 */
	public int[][] propSizes;
	public Image[] propImages;
	/**
	 * frame is the propImages index 0..2, row 1 means visible and 0 taken, and tiles holds the
	 * bottom-left world position, since anchor 36 is BOTTOM|LEFT.
	 */
	public Cursor[] props;
	/**
	 * Fixed pool of ten: row 0 is free and 2 is rising. When all ten are busy, a new damage number
	 * is not shown.
	 */
	public Cursor[] shots;
	public Image[] bubbleImages;
	public Cursor[] coins;
	/**
	 * Indexed by canvas.menuSelection. A 1 means that prop type was already taken, so loadProps
	 * starts it hidden.
	 */
	public int[] fireUnlocked = new int[10];
	/**
	 * Same indexing as fireUnlocked; set by frame-1 pickups.
	 */
	public int[] shieldUnlocked = new int[10];
	/**
	 * Only ever 0 or 1, so only the first two bubble images are shown.
	 */
	public int animFrame = 0;
	// Set when the newest shot's actor has state[5] == 1, which Director sets when it subtracts
	// the damage twice.
	public boolean lastHitDoubled;
	public GameView canvas;

	public Actors(GameView game)
	{
		new Random();
		this.canvas = game;
	}

	/**
	 * Each array is built only while null, so repeated calls keep what is loaded; a failed image
	 * load leaves that slot null.
	 */
	public final void loadImages()
	{
		if (this.propSizes == null)
		{
			this.propSizes = new int[3][2];
		}
		if (this.propImages == null)
		{
			this.propImages = new Image[3];
			for (int i = 0; i < this.propImages.length; ++i)
				try
				{
					this.propImages[i] = Image.createImage("/Prop/" + i + ".png");
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
		}
		if (this.shots == null)
		{
			this.shots = new Cursor[10];
			for (int i = 0; i < this.shots.length; ++i)
			{
				this.shots[i] = new Cursor();
			}
		}
		if (this.bubbleImages == null)
		{
			this.bubbleImages = new Image[3];
			// Files 3 to 5 fill bubble slots 0 to 2.
			for (int i = 3; i < 6; ++i)
				try
				{
					this.bubbleImages[i - 3] = Image.createImage("/Prop/" + i + ".png");
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
		}
	}

	/**
	 * Row layout: [0] prop image index, [2] x, [3] y; [1] is not read. A null array keeps the
	 * previous props.
	 */
	public final void loadProps(int[][] array)
	{
		if (array != null)
		{
			this.props = new Cursor[array.length];
			this.propSizes = new int[array.length][2];
			for (int i = 0; i < array.length; ++i)
				if (this.props[i] == null)
				{
					this.props[i] = new Cursor();
					this.props[i].frame = array[i][0];
					this.props[i].row = 1;
					// Shield (frame 1) and fire (frame 2) props already taken for this selection
					// start hidden so they cannot be collected twice.
					if (((this.props[i].frame == 1) && (this.shieldUnlocked[this.canvas.menuSelection] == 1)) || ((this.props[i].frame == 2) && (this.fireUnlocked[this.canvas.menuSelection] == 1)))
					{
						this.props[i].row = 0;
					}
					this.props[i].tiles[0] = array[i][2];
					this.props[i].tiles[1] = array[i][3];
					this.propSizes[i][0] = this.propImages[this.props[i].frame].getWidth();
					this.propSizes[i][1] = this.propImages[this.props[i].frame].getHeight();
				}
		}
	}

	/**
	 * Two passes: the first counts rows whose column 2 is 4 so the array fits exactly, the second
	 * puts each such row into the first empty slot. Example: column 2 values 4, 1, 4 give two
	 * coins, from rows 0 and 2, each showing its column 3 value.
	 */
	public final void loadCoins(int[][] array)
	{
		int i = 0;
		if (array != null)
		{
			int entry;
			for (entry = 0; entry < array.length; ++entry)
				if (array[entry][2] == 4)
					++i;
			this.coins = new Cursor[i];
			for (entry = 0; entry < array.length; ++entry)
				if (array[entry][2] == 4)
					for (i = 0; i < this.coins.length; ++i)
						if (this.coins[i] == null)
						{
							this.coins[i] = new Cursor();
							this.coins[i].col = array[entry][3];
							this.coins[i].frame = 14;
							this.coins[i].tiles[0] = array[entry][0];
							this.coins[i].tiles[1] = array[entry][1];
							break;
						}
		}
	}

	/**
	 * Unlike clearEntities, also clears the upgrade flags for every selection.
	 */
	public final void reset()
	{
		if (this.fireUnlocked != null)
			for (int i = 0; i < this.fireUnlocked.length; ++i)
			{
				this.fireUnlocked[i] = 0;
				this.shieldUnlocked[i] = 0;
			}
		this.props = null;
		this.propSizes = null;
		this.coins = null;
		System.gc();
	}

	public final void clearEntities()
	{
		this.props = null;
		this.propSizes = null;
		this.coins = null;
		System.gc();
	}

	/**
	 * Shots update before pickups; the bubble frame advances last, once per call.
	 */
	public final void update(StageController2 controller)
	{
		this.updateShots(controller);
		if (this.props != null)
			this.checkPickups(controller.actors[0][0]);
		this.advanceFrame();
	}

	/**
	 * The first four tests cull props outside the camera box, then overlaps tests the player box.
	 * Setting row to 0 first means each prop applies only once.
	 */
	private void checkPickups(Player2 player)
	{
		if (this.props != null)
		{
			for (int i = 0; i < this.props.length; ++i)
				if (((this.props[i].tiles[0] + this.propSizes[i][0] - this.canvas.gameActor.posX >= 0) && (this.props[i].tiles[0] <= this.canvas.gameActor.posX + this.canvas.gameActor.boxWidth) && (this.props[i].tiles[1] + this.propSizes[i][1] >= this.canvas.gameActor.posY) && (this.props[i].tiles[1] <= this.canvas.gameActor.posY + this.canvas.gameActor.boxHeight)) && (this.props[i].row == 1) && overlaps(i, player, this.props, 0, 0, this.propSizes))
				{
					this.props[i].row = 0;
					switch (this.props[i].frame)
					{
					case 0:
						// Heals by 20, capped at state[7]: 95 of 100 becomes 100.
						if (player.state[3] < player.state[7])
							player.state[3] = Math.min(player.state[3] + 20, player.state[7]);
						break;
					case 1:
						this.shieldUnlocked[this.canvas.menuSelection] = 1;
						// Up to 7 levels. The new cap is (level + 3) * 20, so level 3 to 4 gives
						// 140, and state[3] gains 20 without a cap check. The canvas then switches
						// to screen 3 with menu state 14 to show the tip.
						if (player.state[44] < 7)
						{
							++player.state[44];
							player.state[7] = (player.state[44] + 3) * 20;
							player.state[3] += 20;
							this.canvas.currentScreen = 3;
							this.canvas.gameMenu.state = 14;
							this.canvas.gameMenu.dialogQuestionCount = 5;
							this.canvas.gameMenu.tipText = "获得心之碎片，体力升一级";
						}
						break;
					case 2:
						this.fireUnlocked[this.canvas.menuSelection] = 1;
						// Raises state[41] by one, up to 10, with the same tip screen.
						if (player.state[41] < 10)
						{
							++player.state[41];
							this.canvas.currentScreen = 3;
							this.canvas.gameMenu.state = 14;
							this.canvas.gameMenu.dialogQuestionCount = 5;
							this.canvas.gameMenu.tipText = "获得火焰卡，火焰升一级";
						}
					}

				}
		}
	}

	/**
	 * Player box: state[8] is left x, state[10] width, state[9] bottom y, state[11] height. Prop
	 * boxes run from tiles[1] - height up to the bottom at tiles[1]. padX and padY widen the
	 * player box; both are 0 here.
	 */
	private static boolean overlaps(int index, Player2 player, Cursor[] props, int padX, int padY, int[][] sizes)
	{
		return ((player.state[8] + player.state[10] + padX) >= props[index].tiles[0])
				&& ((player.state[8] - padX) <= props[index].tiles[0] + sizes[index][0])
				&& ((player.state[9] + padY) >= props[index].tiles[1] - sizes[index][1])
				&& (player.state[9] - player.state[11] - padY <= props[index].tiles[1]);
	}

	public final void draw(Graphics graphics)
	{
		this.drawProps();
		this.drawShots(graphics);
	}

	/**
	 * Draws each visible prop whose box meets the camera, bottom-left anchored.
	 */
	private void drawProps()
	{
		if (this.props != null)
			for (int i = 0; i < this.props.length; ++i)
				if ((this.props[i].row == 1) && (this.props[i].tiles[0] + this.propSizes[i][0] >= this.canvas.gameActor.posX) && (this.props[i].tiles[0] <= this.canvas.gameActor.posX + this.canvas.gameActor.boxWidth) && (this.props[i].tiles[1] + this.propSizes[i][1] >= this.canvas.gameActor.posY) && (this.props[i].tiles[1] <= this.canvas.gameActor.posY + this.canvas.gameActor.boxHeight))
					this.canvas.drawImage(this.propImages[this.props[i].frame], this.props[i].tiles[0], this.props[i].tiles[1], 36, -this.canvas.gameActor.posX, -this.canvas.gameActor.posY);
	}

	public final void drawCoins(Graphics graphics)
	{
		if (this.coins != null)
			for (int i = 0; i < this.coins.length; ++i)
				this.drawCoin(graphics, this.coins[i].tiles[0], this.coins[i].tiles[1], i);
	}

	/**
	 * The bubble is drawn 16 px above y, top-left anchored. The number is white (16777215 is
	 * 0xFFFFFF) and shifts down one pixel when animFrame is 1, so it bobs.
	 */
	private void drawCoin(Graphics graphics, int x, int y, int index)
	{
		this.canvas.drawImage(this.bubbleImages[this.animFrame], x, y - 16, 0, -this.canvas.gameActor.posX, -this.canvas.gameActor.posY);
		GameMenu.drawStringAt(graphics, "" + this.coins[index].col, x + 6 - this.canvas.gameActor.posX, y - 15 + this.animFrame - this.canvas.gameActor.posY - 2, 16777215, 0);
	}

	/**
	 * Ticks only while coins exist.
	 */
	private void advanceFrame()
	{
		if (this.coins != null)
		{
			++this.animFrame;
			this.animFrame %= 2;
		}
	}

	/**
	 * Scans actor groups 2 to 6. Each in-view actor whose state[46] exceeds state[3] takes the
	 * first free slot, which starts at the actor's top, state[9] - state[11]. delay holds the
	 * difference, so 50 against 38 shows 12.
	 */
	private void updateShots(StageController2 controller)
	{
		if (this.shots != null)
		{
			for (int i = 2; i < 7; ++i)
				if (controller.actors[i] != null)
					for (int j = 0; j < controller.actors[i].length; ++j)
						if ((controller.actors[i][j].inView) && (controller.actors[i][j].state[46] > controller.actors[i][j].state[3]))
							for (int k = 0; k < this.shots.length; ++k)
								if (this.shots[k].row == 0)
								{
									this.shots[k].row = 2;
									if (controller.actors[i][j].state[5] == 1)
										this.lastHitDoubled = true;
									else
										this.lastHitDoubled = false;
									this.shots[k].tiles[0] = controller.actors[i][j].state[8];
									this.shots[k].tiles[1] = controller.actors[i][j].state[9] - controller.actors[i][j].state[11];
									this.shots[k].delay = controller.actors[i][j].state[46] - controller.actors[i][j].state[3];
									// Rise speed: 4 px per update.
									this.shots[k].count = 4;
									break;
								}
			for (int i = 0; i < this.shots.length; ++i)
				if (this.shots[i].row == 2)
				{
					this.shots[i].tiles[1] -= this.shots[i].count;
					// The slot is freed once the shot has risen out of the view that drawShots tests.
					if (this.shots[i].tiles[1] + 10 < this.canvas.gameActor.posY - 20)
						this.shots[i].row = 0;
				}
		}
	}

	/**
	 * lastHitDoubled is one flag for the whole pool, so the marker follows the newest spawn and
	 * goes on every visible shot. Anchor 33 is BOTTOM|HCENTER, and -11 + 23 shifts both marker and
	 * number 12 px right.
	 */
	private void drawShots(Graphics graphics)
	{
		if (this.shots != null)
			for (int i = 0; i < this.shots.length; ++i)
				if ((this.shots[i].tiles[0] + 20 >= this.canvas.gameActor.posX - 20) && (this.shots[i].tiles[0] <= this.canvas.gameActor.posX + this.canvas.gameActor.boxWidth) && (this.shots[i].tiles[1] + 10 >= this.canvas.gameActor.posY - 20) && (this.shots[i].tiles[1] <= this.canvas.gameActor.posY + this.canvas.gameActor.boxHeight + 20) && (this.shots[i].row != 0))
				{
					if (this.lastHitDoubled)
						this.canvas.drawImage(this.canvas.gameMenu.pictures[3], this.shots[i].tiles[0] - 11 + 23, this.shots[i].tiles[1] + 12, 33, -this.canvas.gameActor.posX, -this.canvas.gameActor.posY);
					GameMenu.drawStringAt(graphics, "" + this.shots[i].delay, this.shots[i].tiles[0] - 11 + 23 - this.canvas.gameActor.posX, this.shots[i].tiles[1] - this.canvas.gameActor.posY, 16777215, 33);
				}
	}
}
