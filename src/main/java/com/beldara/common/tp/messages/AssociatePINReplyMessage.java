/*
 * Reply to a PIN association, carrying cashable, non-cashable and generic balances, two text
 * lines, two point balances, two conversion factors and a match-play amount, numbered 0 to 9 by
 * FieldOrder. One constructor fills every field from values. The other passes a status and message
 * to the Reply base and zeroes or nulls every field.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class AssociatePINReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;
	@FieldOrder(3)
	public final String Line1;
	@FieldOrder(4)
	public final String Line2;
	@FieldOrder(5)
	public final long NonCashablePointBalance;
	@FieldOrder(6)
	public final long CashablePointBalance;
	@FieldOrder(7)
	public final double SalesToPointsFactor;
	@FieldOrder(8)
	public final double PointsToCreditsFactor;
	@FieldOrder(9)
	public final long MatchPlayNonCash;

	/**
	 * Parameter order differs from the FieldOrder numbering. Here cashable points come before
	 * non-cashable points, while the annotations put NonCashablePointBalance at 5 and
	 * CashablePointBalance at 6. Callers must follow this signature, not the field layout.
	 */
	public AssociatePINReplyMessage(long CashableBalance, long NonCashableBalance, long CashablePointBalance, long NonCashablePointBalance, long GenericBalance,
			String Line1, String Line2, double SalesToPointsFactor, double PointsToCreditsFactor, long MatchPlayNonCash)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.CashablePointBalance = CashablePointBalance;
		this.NonCashablePointBalance = NonCashablePointBalance;
		this.GenericBalance = GenericBalance;
		this.Line1 = Line1;
		this.Line2 = Line2;
		this.SalesToPointsFactor = SalesToPointsFactor;
		this.PointsToCreditsFactor = PointsToCreditsFactor;
		this.MatchPlayNonCash = MatchPlayNonCash;
	}

	/**
	 * Failure form: all numbers become zero and both text lines become null.
	 */
	public AssociatePINReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableBalance = 0;
		NonCashableBalance = 0;
		CashablePointBalance = 0;
		NonCashablePointBalance = 0;
		GenericBalance = 0;
		Line1 = null;
		Line2 = null;
		SalesToPointsFactor = 0.0;
		PointsToCreditsFactor = 0.0;
		MatchPlayNonCash = 0;
	}

}
