/*
 * Kinds of player transactions, each with a fixed short code that getValue returns and fromValue
 * maps back to the constant.
 */
package com.beldara.cogas.messaging;

public enum PlayerTransactionType
{
	Purchase((short)0),
	Withdrawal((short)1),
	HandPay((short)2),
	VoidPurchase((short)3),
	VoidedPurchase((short)4),
	VoidWithdrawal((short)5),
	VoidedWithdrawal((short)6),
	PresenceCommunityPrize((short)7),
	ActiveCommunityPrize((short)8),
	WithdrawalRefund((short)9),
	Entry((short)10),
	VoidEntry((short)11),
	VoidedEntry((short)12),
	TournamentPrize((short)13);

	private short value;

	private PlayerTransactionType(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
	
	/**
	 * Linear scan over values(). Codes 0 to 13 are each used once, so a match is exact, and any
	 * other code yields null, which callers must handle.
	 */
	public static PlayerTransactionType fromValue(short value)
	{
		for (PlayerTransactionType type : PlayerTransactionType.values())
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}
}
