/*
 * A named pattern with its award, probability, ball limit and type. Coverage is handed off to the
 * BingoMask built in the constructor, and a hit counter is kept per pattern.
 */
package com.beldara.slots.bingo;

public class BingoPattern
{
	public final String name;
	public final int maximumBalls;
	public final BingoMask bingoMask;
	public final long award;
	public final double probability;
	public final PatternType type;
	/**
	 * Incremented under this object's monitor; getHitCount reads it without taking the lock.
	 */
	private long count;

	public BingoPattern(String name, int maximumBalls, boolean[][] mask, long award, double probability,
			PatternType type)
	{
		this.name = name;
		this.maximumBalls = maximumBalls;
		// The mask array is wrapped as passed, so getMask returns that same array.
		this.bingoMask = new BingoMask(mask);
		this.award = award;
		this.probability = probability;
		this.type = type;
	}

	public boolean isCovered(boolean[][] cardMask)
	{
		return bingoMask.isCovered(cardMask);
	}

	public void incrementHitCount()
	{
		synchronized (this)
		{
			count++;
		}
	}

	public PatternType getPatternType()
	{
		return type;
	}

	public double getProbability()
	{
		return probability;
	}

	public long getAward()
	{
		return award;
	}

	public long getHitCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public int getMaximumBalls()
	{
		return maximumBalls;
	}

	public boolean[][] getMask()
	{
		return bingoMask.mask;
	}

	public BingoMask getBingoMask()
	{
		return bingoMask;
	}
}
