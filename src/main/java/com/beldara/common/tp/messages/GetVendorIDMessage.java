/*
 * Request carrying only a vendor name, which its Description says to treat as case sensitive.
 */
package com.beldara.common.tp.messages;

import org.ralledor.annotations.Description;

public class GetVendorIDMessage extends Request
{
	@Description("VendorName is a string that specifies the vendor’s name that was used when the vendor was registered into the system (to be safe, assume this name is case sensitive).")
	public String VendorName;
}
