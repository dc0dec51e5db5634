/*
 * Identifies a meter transaction by its session ID and transaction ID.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class VoidCashDrawerSessionMeterTransactionInput {

	@CallParam(order = 0)
	public long CashDrawerSessionID;
	
	@CallParam(order = 1)
	public long CashDrawerSessionMeterTransactionID;
	
}
