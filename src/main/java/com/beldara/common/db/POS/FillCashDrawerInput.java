/*
 * Carries the drawer ID, balance and denomination counts that POSDatabase.FillCashDrawer sends to
 * its stored procedure.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class FillCashDrawerInput {
	
	@CallParam(order = 0)
	public long CashDrawerID;
	
	@CallParam(order = 1)
	public long CashDrawerBalance;
	
	@CallParam(order = 2)
	public DenominationCounter[] denominationCounters;
	
}
