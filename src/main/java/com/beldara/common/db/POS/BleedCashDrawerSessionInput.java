/*
 * Pairs a drawer session ID with a debit amount, both long values.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class BleedCashDrawerSessionInput {

	@CallParam(order = 0)
	public long CashDrawerSessionID;
	
	@CallParam(order = 1)
	public long CashDrawerSessionDebitValue;
	
}
