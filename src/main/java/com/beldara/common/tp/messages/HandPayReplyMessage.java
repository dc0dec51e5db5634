/*
 * Reply carrying three balances, the amount requested, the amount deducted, whether the session
 * closed, and whether the request was a resend. Constructor arguments follow FieldOrder positions
 * 0 to 6. The status constructor zeroes the amounts and sets both flags false.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class HandPayReplyMessage extends Reply
{
	@FieldOrder(0)
	public final long CashableBalance;
	@FieldOrder(1)
	public final long NonCashableBalance;
	@FieldOrder(2)
	public final long GenericBalance;
	@FieldOrder(3)
	public final long AmountRequested;
	/**
	 * Held separately from AmountRequested, so a reply can report a deduction different from the
	 * request.
	 */
	@FieldOrder(4)
	public final long AmountDeducted;
	@FieldOrder(5)
	public final boolean SessionClosed;
	@FieldOrder(6)
	public final boolean WasResend;

	public HandPayReplyMessage(
			long CashableBalance,
			long NonCashableBalance,
			long GenericBalance,
			long AmountRequested,
			long AmountDeducted,
			boolean SessionClosed,
			boolean WasResend)
	{
		this.CashableBalance = CashableBalance;
		this.NonCashableBalance = NonCashableBalance;
		this.GenericBalance = GenericBalance;
		this.AmountRequested = AmountRequested;
		this.AmountDeducted = AmountDeducted;
		this.SessionClosed = SessionClosed;
		this.WasResend = WasResend;
	}

	public HandPayReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
		CashableBalance = 0;
		NonCashableBalance = 0;
		GenericBalance = 0;
		AmountRequested = 0;
		AmountDeducted = 0;
		SessionClosed = false;
		WasResend = false;
	}
}
