package com.beldara.messaging.pos;

import org.ralledor.annotations.Description;

@Description("Optional")
public class GetTransactionsRequest {
	public String PIN;
	@Description("Optional")
	public Long PlayerAccountNumber;
	@Description("Optional, UTC millisecond time")
	public Long StartPeriod;
	@Description("Optional, UTC millisecond time")
	public Long EndPeriod;
	@Description("Employees, manager, cashiers, etc. Not machine created.")
	public boolean UserCreated;	//	If true, then only retrieve transactions created by actual human user of the system, i.e., not machine.
	public boolean PeriodAscending;	//	If true then period is increasing and continuation.
	/**
	 * Primitive int, so an omitted MaxResults arrives as zero.
	 */
	public int MaxResults;
	/**
	 * Null for the first page. Resend the response Continuation to page onward in the
	 * PeriodAscending direction.
	 */
	public Long Continuation;
	public TransactionType[] TransactionTypes;	//	On entry, to only retrieve transactions of a certain type.
}
