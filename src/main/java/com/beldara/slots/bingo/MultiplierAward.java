/*
 * Holds a multiplier paired with the reel position it applies to.
 */
package com.beldara.slots.bingo;

public class MultiplierAward
{
	final short reelPosition;

	final double multiplier;

	public MultiplierAward(double multiplier, short reelPosition)
	{
		super();

		this.reelPosition = reelPosition;
		this.multiplier = multiplier;
	}

}
