/*
 * Closing summary of a drawer session: opening and closing amounts, per-kind totals, promotions
 * and PINs created.
 */
package com.beldara.messaging.pos;

public class CloseCashDrawerSessionResponse extends BaseResponse {
	public CloseCashDrawerSessionResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
	
	public DenominationCount[] BledAmounts;
	/**
	 * Boxed, so it may be null, unlike the primitive totals, which read 0 when unset.
	 */
	public Long TransactionID;
	public long OpeningAmount;
	public long ClosingAmount;
	public long TotalDeposits;
	public long TotalWithdrawals;
	public long TotalFills;
	public long TotalBleeds;
	public long TotalPromotionAmount;
	public PromotionAmount[] PromotionAmounts;
	public int PINsCreated;
	
}
