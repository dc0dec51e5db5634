/*
 * Reply carrying cashable, non-cashable and generic balances in FieldOrder positions 0 to 2. The
 * value constructor calls no Reply constructor explicitly, so Reply's no-argument constructor
 * runs. The status constructor passes status and message up and zeroes all three balances.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class BalanceReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;

	public BalanceReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
	}

	public BalanceReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableBalance = 0;
		NonCashableBalance = 0;
		GenericBalance = 0;
	}

}
