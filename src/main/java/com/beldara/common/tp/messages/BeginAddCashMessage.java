/*
 * Request with vendor, EGM, session and transaction IDs plus three cash amounts.
 */
package com.beldara.common.tp.messages;

public class BeginAddCashMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
	public String TransactionID;
	public long CashableCash;
	public long NonCashableCash;
	public long GenericCash;
}
