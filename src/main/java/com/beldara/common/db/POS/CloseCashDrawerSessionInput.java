/*
 * Identifies the drawer session to close by its ID.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class CloseCashDrawerSessionInput {

	@CallParam(order = 0)
	public long CashDrawerSessionID;

}
