/*
 * Amount for one promotion kind in one credit kind.
 */
package com.beldara.messaging.pos;

public class PromotionAmount {
	public PromotionType PromotionType;
	public CreditType CreditType;
	public long Amount;
}
