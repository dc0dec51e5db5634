/*
 * Deposit result; the four balances split cash and points by cashable status, like CreditType's
 * four kinds.
 */
package com.beldara.messaging.pos;

public class CashDepositResponse extends BaseResponse {
	public CashDepositResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}

	/**
	 * Primitive fields read 0 unless set after construction.
	 */
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long PlayerTransactionID;
	public DenominationCount[] Amounts;
	public long CashDrawerTransactionID;
}
