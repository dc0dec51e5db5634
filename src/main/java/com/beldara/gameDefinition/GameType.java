/*
 * Enumerates kinds of game play; fromValue maps an int code back to its constant.
 */
package com.beldara.gameDefinition;

public enum GameType
{
	Reels(1),
	Pick(2),
	Skill(3),
	Keno(4);

	private int value;

	GameType(
		int v)
	{
		this.value = v;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Linear scan, for example fromValue(4) returns Keno, while an unknown code returns null.
	 */
	public static GameType fromValue(
		int v)
	{
		for (GameType type : GameType.values())
		{
			if (type.getValue() == v)
			{
				return type;
			}
		}
		return null;
	}
}
