/*
 * Request carrying the vendor, session and EGM IDs for a balance query.
 */
package com.beldara.common.tp.messages;

public class BalanceMessage extends Request
{
	public long VendorID;
	public long SessionID;
	public long EGMID;
}
