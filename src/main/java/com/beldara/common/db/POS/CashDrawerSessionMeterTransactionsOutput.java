/*
 * Wraps the meter transaction rows for a session as an array.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallRowSetIndex;
import com.beldara.common.db.MessageBaseV1;

public class CashDrawerSessionMeterTransactionsOutput  extends MessageBaseV1 {

	@CallRowSetIndex
	public CashDrawerSessionMeterTransaction[] transactions;
	
}
