/*
 * A named 5x5 pattern mask with its award and ball limit; isCovered tests a card's marked cells
 * against the mask.
 */
package com.beldara.slots.bingo;

public class BingoAwardPattern
{
	final String Name;
	final int maximumBalls;
	final boolean[][] mask;
	final long award;
	/**
	 * Public and mutable; nothing in this class changes it.
	 */
	public long count;

	public BingoAwardPattern(String name, int maximumBalls, boolean[][] mask, long award)
	{
		Name = name;
		this.maximumBalls = maximumBalls;
		this.mask = mask;
		this.award = award;
	}

	public String getName()
	{
		return Name;
	}

	public int getMaximumBalls()
	{
		return maximumBalls;
	}

	public boolean[][] getMask()
	{
		return mask;
	}

	public long getAward()
	{
		return award;
	}

	/**
	 * Every cell set in the pattern must also be set in cardMask. The centre cell (2,2) is
	 * skipped, so it counts as covered whatever its state. Both arrays must be at least 5x5.
	 */
	public boolean isCovered(boolean[][] cardMask)
	{
		for (int row = 0; row < 5; row++)
		{
			for (int column = 0; column < 5; column++)
			{
				boolean bingoPosition = mask[row][column];
				if (row == 2 && column == 2)
					continue;
				if (bingoPosition)
					if (bingoPosition != cardMask[row][column])
						return false;
			}
		}
		return true;
	}
}
