/*
 * Reply to closing a PTC session. It holds a cashable PTC and ticket ID, a separate non-cashable
 * PTC and ticket ID, three cash balances, and closed and expiry instants in milliseconds. The
 * value constructor fills all nine FieldOrder fields. The status constructor zeroes the numbers
 * and nulls both PTC strings.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class ClosePTCSessionReplyMessage extends Reply
{
	@FieldOrder(0)
	public final String PTC;
	@FieldOrder(1)
	public final long CashableCashBalance;
	/**
	 * Unlike the other fields, this one and GenericCashBalance are not final, so they can be
	 * reassigned after construction.
	 */
	@FieldOrder(2)
	public long NonCashableCashBalance;
	@FieldOrder(3)
	public long GenericCashBalance;
	@FieldOrder(4)
	public final long ClosedInstantMs;
	@FieldOrder(5)
	public final long ExpireInstantMs;
	@FieldOrder(6)
	public final long TicketID;
	@FieldOrder(7)
	public final String NonCashablePTC;
	@FieldOrder(8)
	public final long NonCashableTicketID;

	/**
	 * The GenericBalance parameter is stored in GenericCashBalance.
	 */
	public ClosePTCSessionReplyMessage(
			String PTC,
			long CashableCashBalance,
			long NonCashableCashBalance,
			long GenericBalance,
			long ClosedInstantMs,
			long ExpireInstantMs,
			long TicketID,
			String NonCashablePTC,
			long NonCashableTicketID)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
		this.PTC = PTC;
		this.ClosedInstantMs = ClosedInstantMs;
		this.ExpireInstantMs = ExpireInstantMs;
		this.TicketID = TicketID;
		this.GenericCashBalance = GenericBalance;
		this.NonCashableTicketID = NonCashableTicketID;
		this.NonCashablePTC = NonCashablePTC;
	}

	public ClosePTCSessionReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
		PTC = null;
		ClosedInstantMs = 0;
		ExpireInstantMs = 0;
		TicketID = 0;
		GenericCashBalance = 0;
		NonCashableTicketID = 0;
		NonCashablePTC = null;
	}
}
