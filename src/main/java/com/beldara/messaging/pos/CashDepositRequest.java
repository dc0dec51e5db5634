/*
 * Deposit input: drawer session, player PIN and counted denominations.
 */
package com.beldara.messaging.pos;

public class CashDepositRequest {
	public long CashDrawerSessionID;
	public String PIN;
	public DenominationCount[] Amounts;
}
