/*
 * Page of TransactionInfo records with a nullable Continuation for fetching more.
 */
package com.beldara.messaging.pos;

public class GetTransactionsResponse extends BaseResponse {
	public GetTransactionsResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}

	public Long Continuation;
	public TransactionInfo[] TransactionInfos;
}
