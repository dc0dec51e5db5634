/*
 * Session details for a drawer: cashier identity, open time and counted amounts.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerSessionResponse extends BaseResponse {

	public GetCashDrawerSessionResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}
	
	public long SessionID;
	public String User;
	public String FirstName;
	public String LastName;
	public long Opened;
	/**
	 * Boxed, unlike Opened, so it may be null.
	 */
	public Long Closed;
	public DenominationCount[] Amounts;
	public long CashierID;
	
}
