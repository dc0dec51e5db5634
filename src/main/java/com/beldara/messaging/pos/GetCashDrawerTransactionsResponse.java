/*
 * Lists a session's drawer movements as CashDrawerTransactionInfo entries, after base status.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerTransactionsResponse extends BaseResponse {
	public GetCashDrawerTransactionsResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}

	public CashDrawerTransactionInfo[] TransactionInfos;

}
