/*
 * Holds one session balance; unlike the other balance outputs, its annotation gives no explicit
 * direction.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.MessageBaseV1;

public class FillCashDrawerSessionOutput extends MessageBaseV1 {

	@CallParam(order = 0)
	public long Fill_CashDrawerSessionBalance;
	
}
