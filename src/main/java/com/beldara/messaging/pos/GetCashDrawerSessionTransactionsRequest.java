/*
 * The session key is a boxed Long, so it may be null.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerSessionTransactionsRequest {
	public Long SessionID;
}
