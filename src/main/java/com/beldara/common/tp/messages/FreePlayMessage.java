/*
 * Request with vendor, EGM and session IDs, and no amount.
 */
package com.beldara.common.tp.messages;

public class FreePlayMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
}
