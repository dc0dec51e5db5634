/*
 * Reply with three balances and a WasResend flag at FieldOrder 0 to 3, in constructor argument
 * order. The status constructor passes status and message to Reply, zeroes the balances and sets
 * WasResend false.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class InsertCashReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;
	@FieldOrder(3)
	public final boolean WasResend;
	
	public InsertCashReplyMessage(long CashableBalance,long NonCashableBalance,long GenericBalance,boolean WasResend)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
		this.WasResend = WasResend;
	}
	public InsertCashReplyMessage(Status Status,String StatusMessage)
	{
		super(Status,StatusMessage);
		CashableBalance = 0;
		NonCashableBalance = 0;
		GenericBalance = 0;
		WasResend = false;
	}
}
