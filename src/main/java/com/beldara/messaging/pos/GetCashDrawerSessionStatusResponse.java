/*
 * Live session figures: opening and current amounts, totals per movement kind, promotion breakdown
 * and PINs created.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerSessionStatusResponse extends BaseResponse {
	public GetCashDrawerSessionStatusResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
	public long OpeningAmount;
	public long CurrentAmount;
	public long TotalDeposits;
	public long TotalWithdrawals;
	public long TotalFills;
	public long TotalBleeds;
	public long TotalPromotionAmount;
	/**
	 * Each entry pairs a promotion type and a credit type with an amount.
	 */
	public PromotionAmount[] PromotionAmounts;
	public int PINsCreated;

}
