/*
 * Holds one in-out balance, initialised to zero so it reads 0 until something assigns it.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.MessageBaseV1;

import org.ralledor.sqldb.Param;

public class BleedCashDrawerSessionOutput extends MessageBaseV1 {
	
	
	@CallParam(direction=Param.Direction.IN_OUT,order=0)
	public long Bled_CashDrawerBalance = 0;
}
