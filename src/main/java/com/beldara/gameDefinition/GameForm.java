/*
 * Enumerates platforms a game runs on; fromValue maps an int code back to its constant.
 */
package com.beldara.gameDefinition;

public enum GameForm
{
	Local(1),
	Internet(2),
	Tablet(3),
	Mobile(4);

	private int value;

	GameForm(
		int v)
	{
		this.value = v;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Scans every constant, for example fromValue(2) returns Internet, and an unknown code returns
	 * null.
	 */
	public static GameForm fromValue(
		int v)
	{
		for (GameForm type : GameForm.values())
		{
			if (type.getValue() == v)
			{
				return type;
			}
		}
		return null;
	}
}
