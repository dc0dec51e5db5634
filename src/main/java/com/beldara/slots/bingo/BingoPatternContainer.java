/*
 * Keeps patterns in the order they were added and picks the highest-paying pattern that a card
 * covers.
 */
package com.beldara.slots.bingo;

import java.util.ArrayList;
import java.util.List;

public class BingoPatternContainer
{

	List<BingoPattern> bingoPatterns;

	public BingoPatternContainer()
	{
		this.bingoPatterns = new ArrayList<>();
	}

	public void put(BingoPattern bingoPattern)
	{
		bingoPatterns.add(bingoPattern);
	}

	/**
	 * Returns null when no pattern is covered. Because the comparison is strictly greater-than,
	 * the earliest of several equal awards wins: covered awards of 50, 100 and 100 return the
	 * first 100.
	 */
	public BingoPattern getHighestAward(boolean[][] cardMask)
	{
		BingoPattern awardPattern = null;
		for (BingoPattern bingoPattern : bingoPatterns)
		{
			if (!bingoPattern.isCovered(cardMask))
				continue;
			if (awardPattern == null)
			{
				awardPattern = bingoPattern;
				continue;
			}
			if (bingoPattern.award > awardPattern.award)
				awardPattern = bingoPattern;
		}
		return awardPattern;
	}
}
