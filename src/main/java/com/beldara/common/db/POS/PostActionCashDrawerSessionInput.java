/*
 * Session, meter type and a nullable meter value; the type ID is a long here but an int in the
 * meter classes.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;

public class PostActionCashDrawerSessionInput {
		
	@CallParam(order = 0)
	public long CashDrawerSessionID;
	
	@CallParam(order = 1)
	public long CashDrawerSessionMeterTypeID;
	
	@CallParam(order = 2)
	public Long CashDrawerSessionMeterValue;
	
	
}
