/*
 * Returned denomination rows plus an in-out closed balance; unlike the other output classes in
 * this package it does not extend MessageBaseV1.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.CallRowSetIndex;

import org.ralledor.sqldb.Param;

public class CloseCashDrawerOutput {

	
	
	@CallRowSetIndex
	public DenominationCounter[] denominationCounters;
	
	@CallParam(direction=Param.Direction.IN_OUT,order=0)
	public long Closed_CashDrawerBalance;
}
