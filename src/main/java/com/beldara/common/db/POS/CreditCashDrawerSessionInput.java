/*
 * Session ID and credit amount, annotated as parameters 0 and 1.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class CreditCashDrawerSessionInput   {

	@CallParam(order = 0)
	public long CashDrawerSessionID;
	
	@CallParam(order = 1)
	public long CashDrawerSessionCreditValue;
	
}
