/*
 * Enumerates how a game's outcome is determined, each constant carrying a fixed short code that
 * fromValue maps back to the constant.
 */
package com.beldara.gameDefinition;

public enum DeterminantForm
{
	Bingo(((short) 1)),
	Ticket(((short) 2)),
	RNG(((short) 3)),
	Skill(((short) 4));

	private short value;

	DeterminantForm(
		short value)
	{
		this.value = value;
	}

	/**
	 * The short code is widened to int, so comparisons against short arguments in fromValue
	 * promote both sides to int.
	 */
	public int getValue()
	{
		return this.value;
	}

	/**
	 * Linear scan over the constants, for example fromValue((short) 3) returns RNG, and any
	 * unmatched code such as 0 returns null rather than throwing.
	 */
	public static DeterminantForm fromValue(
		short v)
	{
		for (DeterminantForm type : DeterminantForm.values())
		{
			if (type.getValue() == v)
			{
				return type;
			}
		}
		return null;
	}
}
