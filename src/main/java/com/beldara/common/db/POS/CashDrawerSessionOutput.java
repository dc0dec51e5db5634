/*
 * Session ID, status type and balance, all boxed so that each can hold null.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.MessageBaseV1;

public class CashDrawerSessionOutput extends MessageBaseV1 {

	public Long CashDrawerSessionID;
	
	public Integer CashDrawerSessionStatusTypeID;
	
	public Long CashDrawerSessionBalance;
}
