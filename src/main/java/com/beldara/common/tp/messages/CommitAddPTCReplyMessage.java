/*
 * Reply with cashable and non-cashable cash balances at FieldOrder 0 and 1. The status constructor
 * passes status and message to Reply and sets both balances to zero.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class CommitAddPTCReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableCashBalance;
	@FieldOrder(1)
	public final long NonCashableCashBalance;
	
	public CommitAddPTCReplyMessage(long CashableCashBalance, long NonCashableCashBalance)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
	}
	
	public CommitAddPTCReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
	}
}
