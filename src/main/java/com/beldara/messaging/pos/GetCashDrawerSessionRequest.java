/*
 * Carries only a primitive CashDrawerID, which is never null and defaults to 0.
 */
package com.beldara.messaging.pos;

import org.ralledor.annotations.Description;

@Description("Provide CashDrawerID or DeviceUniqueID or both")
public class GetCashDrawerSessionRequest {
	public long CashDrawerID;
	
}
