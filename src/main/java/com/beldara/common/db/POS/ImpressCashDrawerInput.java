/*
 * Input for POSDatabase.ImpressCashDrawer, naming two drawers, each with a balance, plus one set
 * of denomination counts.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class ImpressCashDrawerInput {

	@CallParam(order = 0)
	public long CashDrawerID;
	
	@CallParam(order = 1)
	public long CashDrawerBalance;
	
	@CallParam(order = 2)
	public DenominationCounter[] denominationCounters;

	/**
	 * The second drawer and its balance are sent at positions 5 and 6, after the denomination
	 * table.
	 */
	@CallParam(order = 3)
	public long ImpressedCashDrawerID;

	@CallParam(order = 4)
	public long ImpressedCashDrawerBalance;
}
