/*
 * Award to a PIN across the four CreditType balance kinds.
 */
package com.beldara.messaging.pos;

public class JoinUsPromotionRequest {
	public String PIN;
	public long CashableCash;
	public long NonCashableCash;
	public long CashablePoints;
	public long NonCashablePoints;
}
