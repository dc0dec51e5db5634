/*
 * Registers a drawer under a device identifier and display name.
 */
package com.beldara.messaging.pos;

public class CreateCashDrawerRequest {
	public String DeviceUniqueID;
	public String Name;
}
