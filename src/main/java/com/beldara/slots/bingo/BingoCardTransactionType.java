/*
 * Maps purchase and redeem transactions to short codes and back.
 */
package com.beldara.slots.bingo;

public enum BingoCardTransactionType
{
	Purchase((short) 0),
	Redeem((short) 1),

	;

	private short value;

	private BingoCardTransactionType(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}

	/**
	 * A linear scan over the constants; a code that matches none of them returns null, so callers
	 * must check for it.
	 */
	public static BingoCardTransactionType fromValue(short value)
	{
		for (BingoCardTransactionType type : BingoCardTransactionType.values())
		{
			if (type.getValue() == value)
				return type;
		}
		return null;
	}
}
