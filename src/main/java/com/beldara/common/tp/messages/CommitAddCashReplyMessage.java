/*
 * Reply with cashable, non-cashable and generic balances at FieldOrder 0 to 2. It is built either
 * from values, with Reply's no-argument constructor running implicitly, or from a status and
 * message, which zeroes all three balances.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class CommitAddCashReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableCashBalance;
	@FieldOrder(1)
	public final long NonCashableCashBalance;
	@FieldOrder(2)
	public final long GenericBalance;
	
	public CommitAddCashReplyMessage(long CashableCashBalance, long NonCashableCashBalance, long GenericBalance)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
		this.GenericBalance = GenericBalance;
	}
	
	public CommitAddCashReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
		GenericBalance = 0;
	}
}
