/*
 * Reply with two cash balances, a ticket ID, and cashable and non-cashable cash amounts. The
 * status constructor passes status and message to Reply and zeroes all five.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class BeginAddPTCReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableCashBalance;
	@FieldOrder(1)
	public final long NonCashableCashBalance;
	@FieldOrder(2)
	public final long TicketID;
	@FieldOrder(3)
	public final long CashableCash;
	@FieldOrder(4)
	public final long NonCashableCash;
	
	/**
	 * TicketID is the last parameter but sits at FieldOrder 2, ahead of CashableCash (3) and
	 * NonCashableCash (4). Argument order and field layout therefore differ, so pass values by
	 * this signature.
	 */
	public BeginAddPTCReplyMessage(long CashableCashBalance, long NonCashableCashBalance, long CashableCash, long NonCashableCash, long TicketID)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
		this.CashableCash = CashableCash;
		this.NonCashableCash = NonCashableCash;
		this.TicketID =TicketID;
	}
	
	public BeginAddPTCReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
		CashableCash = 0;
		NonCashableCash = 0;
		TicketID =0;
	}
}
