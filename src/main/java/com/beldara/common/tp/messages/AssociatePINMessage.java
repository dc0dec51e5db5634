/*
 * Request carrying vendor, EGM and session IDs together with a PIN.
 */
package com.beldara.common.tp.messages;

public class AssociatePINMessage extends Request
{
	public long VendorID;
	public long EGMID;
	public long SessionID;
	public String PIN;
}
