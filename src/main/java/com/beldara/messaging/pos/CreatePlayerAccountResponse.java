/*
 * New account's number and PIN with four opening balances, split into cash or points and cashable
 * or non-cashable.
 */
package com.beldara.messaging.pos;

public class CreatePlayerAccountResponse extends BaseResponse {
	public CreatePlayerAccountResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}

	public long PlayerAccountNumber;
	public String PIN;
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;

}
