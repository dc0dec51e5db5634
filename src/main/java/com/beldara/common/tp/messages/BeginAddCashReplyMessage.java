/*
 * Reply holding the three cash balances, cashable, non-cashable and generic, at FieldOrder 0 to 2.
 * The status constructor hands status and message to Reply and zeroes all three.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class BeginAddCashReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableCashBalance;
	@FieldOrder(1)
	public final long NonCashableCashBalance;
	@FieldOrder(2)
	public final long GenericCashBalance;
	
	/**
	 * Takes balances in the same order as the FieldOrder numbering; the lowercase
	 * genericCashBalance parameter lands in GenericCashBalance.
	 */
	public BeginAddCashReplyMessage(long CashableCashBalance, long NonCashableCashBalance, long genericCashBalance)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
		this.GenericCashBalance = genericCashBalance;
	}
	
	public BeginAddCashReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
		GenericCashBalance = 0;
	}
}
