/*
 * Names the drawer to open by its numeric ID.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class OpenCashDrawerInput {
	
	
	@CallParam(order = 0)
	public long CashDrawerID;
	
}
