/*
 * Pairs a numeric drawer ID with its string identifier.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class CreateCashDrawerInput {

	@CallParam(order = 0)
	public long CashDrawerID;
	
	@CallParam(order = 1)
	public String CashDrawerIdentifier;
	
}
