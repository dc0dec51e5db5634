/*
 * Reply with the same six fields, numbering and constructors as CommitClosePTCSessionReplyMessage:
 * PTC, cashable and non-cashable balances, closed and expiry instants in milliseconds, and ticket
 * ID. The value constructor takes arguments in FieldOrder sequence. The status constructor zeroes
 * the numbers and nulls the PTC, leaving Reply to hold status and message.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class CommitIssueGamePlayPTCReplyMessage extends Reply
{
	@FieldOrder(0)
	public final String PTC;
	@FieldOrder(1)
	public final long CashableCashBalance;
	@FieldOrder(2)
	public final long NonCashableCashBalance;
	@FieldOrder(3)
	public final long ClosedInstantMs;
	@FieldOrder(4)
	public final long ExpireInstantMs;
	@FieldOrder(5)
	public final long TicketID;

	public CommitIssueGamePlayPTCReplyMessage(String PTC, long CashableCashBalance, long NonCashableCashBalance, long ClosedInstantMs, long ExpireInstantMs, long TicketID)
	{
		this.CashableCashBalance = CashableCashBalance;
		this.NonCashableCashBalance = NonCashableCashBalance;
		this.ClosedInstantMs = ClosedInstantMs;
		this.ExpireInstantMs = ExpireInstantMs;
		this.PTC = PTC;
		this.TicketID = TicketID;

	}

	public CommitIssueGamePlayPTCReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableCashBalance = 0;
		NonCashableCashBalance = 0;
		PTC = null;
		ClosedInstantMs = 0;
		ExpireInstantMs = 0;
		TicketID = 0;
	}
}
