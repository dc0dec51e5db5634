/*
 * Drawer ID and identifier returned by POSDatabase.OpenCashDrawer through the procedure's two
 * in-out parameters.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallParam;
import com.beldara.common.db.MessageBaseV1;

import org.ralledor.sqldb.Param;

public class OpenCashDrawerOutput extends MessageBaseV1 {

	
	/**
	 * Read from parameter position 3; its identifier comes from position 4.
	 */
	@CallParam(direction=Param.Direction.IN_OUT,order=0)
	public long Opened_CashDrawerID;
	
	@CallParam(direction=Param.Direction.IN_OUT,order=1)
	public String Opened_CashDrawerIdentifier;
	
}
