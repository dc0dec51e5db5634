/*
 * Carries the drawer ID, balance and denomination counts that POSDatabase.BleedCashDrawer sends to
 * its stored procedure.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class BleedCashDrawerInput {

	@CallParam(order = 0)
	public int CashDrawerID;
	
	@CallParam(order = 1)
	public long CashDrawerBalance;
	
	@CallParam(order = 2)
	public DenominationCounter[] denominationCounters;
	
}
