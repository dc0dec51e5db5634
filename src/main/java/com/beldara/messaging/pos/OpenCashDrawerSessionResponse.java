/*
 * Returns the new session ID and an accompanying transaction ID.
 */
package com.beldara.messaging.pos;

public class OpenCashDrawerSessionResponse extends BaseResponse {
	public OpenCashDrawerSessionResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}

	public long SessionID;

	public long TransactionID;
}
