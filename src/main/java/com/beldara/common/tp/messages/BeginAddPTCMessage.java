/*
 * Request with vendor, EGM and session IDs and a PTC string.
 */
package com.beldara.common.tp.messages;

public class BeginAddPTCMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
	public String PTC;
	
}
