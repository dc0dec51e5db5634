/*
 * Reply to a game-play request with three balances, a WasResend flag and three point figures.
 * There are three constructors: a full one; a status one that zeroes every number and sets
 * WasResend false; and a short one that takes balances and WasResend and zeroes the three point
 * fields.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class GamePlayReplyMessage extends Reply
{	
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;	
	@FieldOrder(3)
	public final boolean WasResend;
	@FieldOrder(4)
	public final long NonCashablePointsEarned;
	@FieldOrder(5)
	public final long NonCashablePointBalance;
	@FieldOrder(6)
	public final long CashablePointBalance;
	
	/**
	 * Arguments come in a different order from the FieldOrder layout. WasResend is last here but
	 * at position 3. Cashable points precede non-cashable points, the reverse of positions 5 and
	 * 6.
	 */
	public GamePlayReplyMessage(long CashableBalance,long NonCashableBalance,long GenericBalance,long CashablePointBalance,long NonCashablePointBalance, long NonCashablePointsEarned,boolean WasResend)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
		this.WasResend = WasResend;
		this.NonCashablePointsEarned = NonCashablePointsEarned;
		this.NonCashablePointBalance = NonCashablePointBalance;
		this.CashablePointBalance = CashablePointBalance;
	}
	
	public GamePlayReplyMessage(Status Status,String StatusMessage)
	{
		super(Status,StatusMessage);
		CashableBalance = 0;
		NonCashableBalance= 0;
		GenericBalance = 0;
		WasResend = false;
		NonCashablePointsEarned = 0;
		NonCashablePointBalance = 0;
		CashablePointBalance = 0;
	}

	public GamePlayReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance,boolean WasResend)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
		this.WasResend = WasResend;
		NonCashablePointsEarned = 0;
		NonCashablePointBalance = 0;
		CashablePointBalance = 0;
	}
		
}
