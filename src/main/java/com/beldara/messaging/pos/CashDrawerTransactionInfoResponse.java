/*
 * Result of a drawer transaction: the assigned ID plus denomination counts, after base status.
 */
package com.beldara.messaging.pos;

public class CashDrawerTransactionInfoResponse extends BaseResponse {
	public long TransactionID;
	public DenominationCount[] Amounts;

	public CashDrawerTransactionInfoResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
}
