/*
 * Wraps a 5x5 mask and tests whether a card's marked cells cover it.
 */
package com.beldara.slots.bingo;

public class BingoMask
{
	public final boolean[][] mask;

	public BingoMask(boolean[][] mask)
	{
		this.mask = mask;
	}

	/**
	 * True when every set cell of the mask is also set in cardMask. Unlike BingoAwardPattern, the
	 * centre is not skipped, and an all-false mask is always covered.
	 */
	public boolean isCovered(boolean[][] cardMask)
	{
		for (int row = 0; row < 5; row++)
		{
			for (int column = 0; column < 5; column++)
			{
				boolean bingoPosition = mask[row][column];
				if (bingoPosition)
					if (bingoPosition != cardMask[row][column])
						return false;
			}
		}
		return true;
	}

	public boolean[][] getMask()
	{
		return mask;
	}
}
