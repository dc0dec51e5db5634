/*
 * Drawer ID, balance and denomination counts, with the drawer ID typed long as in the fill input.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class CloseCashDrawerInput {
	
	
	@CallParam(order = 0)
	public long CashDrawerID;
	
	@CallParam(order = 1)
	public long CashDrawerBalance;
	
	@CallParam(order = 2)
	public DenominationCounter[] denominationCounters;
	
}
