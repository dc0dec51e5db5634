/*
 * Request with vendor, EGM and session IDs naming the session to close.
 */
package com.beldara.common.tp.messages;

public class ClosePINSessionMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
}
