/*
 * Opens a drawer session; the cashier is given by nullable ID or by user name.
 */
package com.beldara.messaging.pos;

public class OpenCashDrawerSessionRequest {
	public Long CashierID;
	public String CashierUser;
	public long CashDrawerID;
	public DenominationCount[] Amounts;
}
