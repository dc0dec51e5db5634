package com.beldara.messaging.pos;

import org.ralledor.annotations.Description;

public class TransactionRequest {
	/**
	 * Optional, but recommended. If null then it's assumed the caller has created a PIN in the legacy system.
	 */
	public Long PlayerAccountNumber;
	/**
	 * If null then a new PIN will be assigned for their account
	 * This value can be assigned if the creator of the PIN generated the PIN somehow.
	 */
	public String PIN;
	/**
	 * Amount is read in the unit of CreditType; it is primitive, so an omitted amount is zero.
	 */
	public long Amount;
	public CreditType CreditType;
	@Description("Cashier or other operator")
	public String User;

}
