/*
 * Request with vendor and EGM IDs, an Amount and a UniqueID.
 */
package com.beldara.common.tp.messages;

public class HandPayMessage extends Request
{
	public long VendorID;
	public long EGMID;

	public long Amount;
	public String UniqueID;
}
