/*
 * Asks for the running status of one session by primitive SessionID.
 */
package com.beldara.messaging.pos;

public class GetCashDrawerSessionStatusRequest {
	public long SessionID;
}
