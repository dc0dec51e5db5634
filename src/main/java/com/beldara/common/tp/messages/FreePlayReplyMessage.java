/*
 * Reply with three balances and a FreePlayAwarded amount at FieldOrder 0 to 3, with constructor
 * arguments in the same order. The status constructor hands status and message to Reply and zeroes
 * all four values.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class FreePlayReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;
	@FieldOrder(3)
	public final long FreePlayAwarded;

	public FreePlayReplyMessage(long CashableBalance,long NonCashableBalance,long GenericBalance,long FreePlayAwarded)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
		this.FreePlayAwarded = FreePlayAwarded;
	}
	
	public FreePlayReplyMessage(Status Status,String StatusMessage)
	{
		super(Status,StatusMessage);
		CashableBalance = 0;
		NonCashableBalance= 0;
		GenericBalance = 0;
		FreePlayAwarded=0;
	}

}
