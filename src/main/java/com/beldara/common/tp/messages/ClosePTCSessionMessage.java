/*
 * Request with vendor, EGM and session IDs plus an ExpireMs value.
 */
package com.beldara.common.tp.messages;

public class ClosePTCSessionMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
	public long ExpireMs;
}
