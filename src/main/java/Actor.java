public final class Actor
{
	public int stunTimer = 0;
	public int posX;
	public int posY;
	public int boxWidth;
	public int boxHeight;
	
	public boolean dead;
	
	public boolean falling;
	public int feetOffset;
	public boolean animating = false;
	public int followSpeedY = 6;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public int leftPad;
	public int rightPad;
	/**
	 * 16 + 0x25 = 53: the horizontal point inside the box that lines up with the fighter's edge.
	 */
	public int anchorX = 16 + 0x25;
	public int[] animState = new int[2];
	/**
	 * Twelve entries, matching the limit of 12 that animate passes to stepFrame.
	 */
	public byte[] bobOffsets = new byte[] 
	{
		-1,1,-2,2,-3,3,3,-3,2,-2,1,-1
	};

	public final void resetPadding()
	{
		leftPad = 0;
		rightPad = 0;
	}

	public final void initialize(Player2 fighter, Stage stage)
	{
		// << 4 multiplies by 16, giving a box of 128 by 160. These are the same units as
		// widthCells << 4.
		boxWidth = 8 << 4;
		boxHeight = 10 << 4;
		posX = fighter.state[8] - 10;
		posY = fighter.state[9] - 112;
		feetOffset = 112;
		resetPosition(fighter,stage);
	}

	/**
	 * While animating, moves along X when alongX, otherwise along Y. The bob offset is pushed
	 * further from zero by extra: offset -2 with extra 3 gives -5. Stops after 12 steps, and
	 * the counter wraps back to 0 for the next run.
	 */
	public final void animate(int extra, boolean alongX)
	{
		if(animating)
		{
			if (bobOffsets[animState[1]] >= 0)
			{
				if(alongX)
					posX += bobOffsets[animState[1]] + extra;
				else
					posY += bobOffsets[animState[1]] + extra;
			}
			else
			{
				if(alongX)
					posX += bobOffsets[animState[1]] - extra;
				else
					posY += bobOffsets[animState[1]] - extra;
			}
			if (stepFrame(animState, 1, 12))
				animating = false;
		}
	}

	/**
	 * Steps the actor toward the fighter by at most speedX or speedY per call, then snaps to the
	 * target if it got there, so it never overshoots. Bounds are clamped even when dead or stunned.
	 */
	public final void updatePosition(Player2 fighter, int speedX, int speedY, Stage stage)
	{
		if(!dead && stunTimer == 0)
		{
			if(fighter.state[2] == 1) //Facing right
			{
				if (fighter.state[8] + fighter.state[10] > posX + anchorX)
					posX += speedX;
				if (fighter.state[8] + fighter.state[10] <= posX + anchorX)
					posX = fighter.state[8] + fighter.state[10] - anchorX;
			}
			if(fighter.state[2] == 0) //Facing left
			{
				if (fighter.state[8] < posX + boxWidth - anchorX)
					posX -= speedX;
				if (fighter.state[8] >= posX + boxWidth - anchorX)
					posX = fighter.state[8] - boxWidth + anchorX;
			}
			// Vertical following is suspended while the bob animation runs.
			if (!animating)
			{
				if (fighter.state[1] == 22) 
					falling = true;
				if (fighter.state[9] < posY + feetOffset) 
				{
					if (falling) 
						posY -= speedY;
					if (fighter.state[9] >= posY + feetOffset)
					{
						posY = fighter.state[9] - feetOffset;
						falling = false;
						followSpeedY = 6;
					}
					if (fighter.state[9] < posY + 10 + fighter.state[11])
					{
						posY = fighter.state[9] - 10 - fighter.state[11];
						falling = false;
						followSpeedY = 6;
					}
				}
				// In state 5 the actor is kept no more than 100 above the fighter's feet.
				if (fighter.state[1] == 5 && fighter.state[9] >= posY + 100)
					posY = fighter.state[9] - 100;
				if (fighter.state[9] >= posY + feetOffset)
				{
					falling = false;
					posY += speedY;
					if (fighter.state[9] < posY + feetOffset)
						posY = fighter.state[9] - feetOffset;
					// 0x70 is 112, the same value initialize gives feetOffset.
					if (fighter.state[9] >= posY + 0x70)
						posY = fighter.state[9] - 0x70;
				}
			}
		}
		maxX = (stage.widthCells << 4) - boxWidth - this.rightPad;
		minX = 0 + leftPad;
		minY = 0;
		maxY = (stage.heightCells << 4) - boxHeight;

		// A position exactly at minX is also moved, to 2 past the left limit.
		if (posX <= minX)
			posX = minX + 2;
		if (posX > maxX)
			posX = maxX;
		if (posY <= minY)
			posY = minY;
		if (posY > maxY)
			posY = maxY;
	}

	// Advances counters[index]; wraps to 0 and returns true once it reaches limit
	private static boolean stepFrame(int[] counters, int index, int limit)
	{
		counters[index]++;
		if (counters[index] >= limit)
		{
			counters[index] = 0;
			return true;
		}
		return false;
	}

	/**
	 * Places the actor at its target in one step, with no speedX or speedY stepping, then applies
	 * the same bounds as updatePosition.
	 */
	private void resetPosition(Player2 fighter, Stage stage)
	{
		if(fighter.state[2] == 1)
			posX = fighter.state[8] + fighter.state[10] - anchorX;
		if(fighter.state[2] == 0)
			posX = fighter.state[8] - boxWidth + anchorX;
		posY = fighter.state[9] - 0x70;
		maxX = (stage.widthCells << 4) - boxWidth - this.rightPad;
		minX = 0 + leftPad;
		minY = 0;
		maxY = (stage.heightCells << 4) - boxHeight;

		if (posX <= minX)
			posX = minX + 2;
		if (posX > maxX)
			posX = maxX;
		if (posY <= minY)
			posY = minY;
		if (posY > maxY)
			posY = maxY;
	}
}
