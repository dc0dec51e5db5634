/*
 * Drawer details: name, creation time, ID and device identifier, set after construction.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerResponse extends BaseResponse {
	public String Name;
	public long Created;
	public long CashDrawerID;
	public String DeviceUniqueID;
	
	public GetCashDrawerResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
}
