/*
 * Returns the new drawer's ID, which is 0 unless set after construction.
 */
package com.beldara.messaging.pos;

public class CreateCashDrawerResponse extends BaseResponse {
	public long CashDrawerID;

	public CreateCashDrawerResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
}
