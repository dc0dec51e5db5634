/*
 * Request with vendor and EGM IDs, a UniqueID, and the cash denomination as a string.
 */
package com.beldara.common.tp.messages;

public class InsertCashMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public String UniqueID;
	public String CashDenomination;
}
