/*
 * Enumerates bonus kinds by int code; fromValue maps a nullable Integer code back to its constant.
 */
package com.beldara.lgs.commands;

public enum BonusType
{
	Pick(0);

	private int value;

	BonusType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * A null code returns null before the loop, which matters because the comparison below unboxes
	 * v, for example fromValue(0) returns Pick and fromValue(5) returns null.
	 */
	public static BonusType fromValue(Integer v)
	{
		if (v == null) return null;

		for (BonusType type : BonusType.values())
		{
			if (type.getValue() == v)
			{
				return type;
			}
		}
		return null;
	}
}
