/*
 * Immutable reply with the cash and point balances after a transfer. The status constructor
 * forwards the status and message to Reply and zeroes all four balances.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class TransferCashableCashToNonCashableCashReplyMessage extends Reply
{
	@FieldOrder(0)
public final long	             CashableBalance;
	@FieldOrder(1)
public final long	             NonCashableBalance;
	@FieldOrder(2)
public final long	             NonCashablePointBalance;
	@FieldOrder(3)
public final long	             CashablePointBalance;

	/**
	 * The arguments take CashablePointBalance before NonCashablePointBalance, which is the reverse
	 * of their FieldOrder indexes 3 and 2.
	 */
	public TransferCashableCashToNonCashableCashReplyMessage(long _CashableBalance, long _NonCashableBalance, long _CashablePointBalance, long _NonCashablePointBalance)
	{
		CashableBalance = _CashableBalance;
		NonCashableBalance = _NonCashableBalance;
		CashablePointBalance = _CashablePointBalance;
		NonCashablePointBalance = _NonCashablePointBalance;
		
	}

	public TransferCashableCashToNonCashableCashReplyMessage(Status st, String msg)
	{
		super(st, msg);
		CashableBalance = 0;
		NonCashableBalance = 0;
		CashablePointBalance = 0;
		NonCashablePointBalance = 0;

	}
}
