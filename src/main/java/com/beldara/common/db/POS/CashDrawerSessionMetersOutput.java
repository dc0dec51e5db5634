/*
 * Wraps a set of session meter rows as an array field.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallRowSetIndex;
import com.beldara.common.db.MessageBaseV1;

public class CashDrawerSessionMetersOutput extends MessageBaseV1{

	@CallRowSetIndex
	public CashDrawerSessionMeter[] meters;
	
}
