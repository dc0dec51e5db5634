package com.beldara.messaging.pos;

public class RedeemPointsRequest {
	/**
	 * Points to spend; the response reports PointsRedeemed and AmountAwarded separately.
	 */
	public long PointsToRedeem;

	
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
