/*
 * Result of POSDatabase.FillCashDrawer, holding the denomination rows it reads back from row set
 * 0.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.CallRowSetIndex;
import com.beldara.common.db.MessageBaseV1;

import org.ralledor.sqldb.Param;

public class FillCashDrawerOutput extends MessageBaseV1 {

	@CallRowSetIndex
	public DenominationCounter[] denominationCounters;
	
	/**
	 * Set from the procedure's out value, then overwritten with the sum of count times value over
	 * the returned rows.
	 */
	@CallParam(direction=Param.Direction.IN_OUT, order = 0)
	public long Filled_CashDrawerBalance;
	
}
