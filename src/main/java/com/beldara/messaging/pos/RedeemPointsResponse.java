/*
 * Redemption outcome: the four balances, IDs of the player and drawer transactions, points
 * redeemed and amount awarded.
 */
package com.beldara.messaging.pos;

public class RedeemPointsResponse extends BaseResponse {
	public RedeemPointsResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}

	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long PlayerTransactionID;
	public long CashDrawerTransactionID;
	/**
	 * Primitives default to 0 unless assigned after construction.
	 */
	public long PointsRedeemed;
	public long AmountAwarded;
}
