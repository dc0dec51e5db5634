/*
 * Request with vendor, EGM and session IDs, an ExpireMs value and a UniqueID.
 */
package com.beldara.common.tp.messages;

public class IssueGamePlayPTCMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
	public long ExpireMs;
	public String UniqueID;
}
