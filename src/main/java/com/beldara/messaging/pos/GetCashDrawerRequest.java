/*
 * Drawer lookup by ID or device; both keys are nullable, so either can be omitted.
 */
package com.beldara.messaging.pos;

import org.ralledor.annotations.Description;

@Description("Provide CashDrawerID or DeviceUniqueID or both")
public class GetCashDrawerRequest {
	public Long CashDrawerID;
	public String DeviceUniqueID;
}
