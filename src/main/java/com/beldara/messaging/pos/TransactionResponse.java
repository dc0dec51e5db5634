/*
 * Carries the result of a point-of-sale transaction: the status and message held by BaseResponse,
 * plus cash and point balances, the transaction ID, and bounce-back and promotion amounts as
 * public fields.
 */
package com.beldara.messaging.pos;

public class TransactionResponse extends BaseResponse {
	public long CashableCashBalance; 
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance; 
	public long TransactionID;
	public long BounceBackCashableCash; 
	public long BounceBackNonCashableCash;
	public long BounceBackCashablePoints;
	public long BounceBackNonCashablePoints; 
	public PromotionType PromotionType;
	public long PromotionCashableCash; 
	public long PromotionNonCashableCash;
	public long PromotionCashablePoints;
	public long PromotionNonCashablePoints;
	public TransactionResponse(ResponseStatus status, String message) {
		super(status, message);
	}
}
