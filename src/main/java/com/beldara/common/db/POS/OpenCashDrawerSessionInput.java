/*
 * Cashier, drawer, starting balance and denomination counts, which
 * POSDatabase.OpenCashDrawerSession sends after the timestamp and user.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class OpenCashDrawerSessionInput {

	
	@CallParam(order = 0)
	public long CashierUserID;
	
	@CallParam(order = 1)
	public long CashDrawerID;
	
	@CallParam(order = 2)
	public long CashDrawerBalance;
	
	/**
	 * Turned into a table-valued parameter, one row per counter.
	 */
	@CallParam(order = 3)
	public DenominationCounter[] denominationCounters;
	
}
