/*
 * Result of POSDatabase.OpenCashDrawerSession, combining four in-out values with the denomination
 * rows the procedure returns.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.CallRowSetIndex;
import com.beldara.common.db.MessageBaseV1;

import org.ralledor.sqldb.Param;

public class OpenCashDrawerSessionOutput extends MessageBaseV1 {
	
	
	
	@CallParam(direction=Param.Direction.IN_OUT,order=0)
	public long Opened_CashDrawerID = 0;
	
	
	@CallParam(direction=Param.Direction.IN_OUT,order=1)
	public String Opened_CashDrawerIdentifier;
	
	
	/**
	 * The procedure's out value is stored here first and then replaced by the sum of count times
	 * value over the returned rows.
	 */
	@CallParam(direction=Param.Direction.IN_OUT,order=2)
	public long ActiveCashDrawerBalance;
	

	@CallParam(direction=Param.Direction.IN_OUT,order=3)
	public long ActiveCashDrawerSessionID;
	
	/**
	 * POSDatabase fills this from the call's first row set, one element per row.
	 */
	@CallRowSetIndex(1)
	public DenominationCounter[] denominationCounters;
}
