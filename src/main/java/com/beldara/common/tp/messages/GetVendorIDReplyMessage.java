/*
 * Reply pairing a vendor ID with a server version string, at FieldOrder 0 and 1, both annotated
 * with Description text.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

import org.ralledor.annotations.Description;

public class GetVendorIDReplyMessage extends Reply
{
	@Description("VendorID is the ID for the requested vendor.  This ID is used in all the other request messages.")
	@FieldOrder(0)
	public final long VendorID;
	@Description("SystemVersion is a string indicating the version of the server that is running.")
	@FieldOrder(1)
	public final String SystemVersion;
	
	public GetVendorIDReplyMessage(long VendorID,String SystemVersion)
	{
		this.VendorID = VendorID;
		this.SystemVersion = SystemVersion;
	}
	
	public GetVendorIDReplyMessage(Status Status,String StatusMessage)
	{
		super(Status,StatusMessage);
		// Failure sets VendorID to -1 rather than 0, and SystemVersion stays null.
		VendorID = -1;
		SystemVersion = null;
	}
}
