package com.beldara.messaging.pos;

import org.ralledor.annotations.Description;

/**
 * Both fields are nullable wrappers. When both are set, the account number decides, as the
 * description states.
 */
@Description("Provide PlayerAccountNumber or PIN. PlayerAccountNumber takes precedence.")
public class CreatePINRequest {
	/**
	 * Optional, but recommended. If null then it's assumed the caller has created a PIN in the legacy system.
	 */
	public Long PlayerAccountNumber;
	/**
	 * If null then a new PIN will be assigned for their account
	 * This value can be assigned if the creator of the PIN generated the PIN somehow. This can be the case 
	 * if the PIN is created for a customer from a legacy system.
	 */
	public String PIN;

}
