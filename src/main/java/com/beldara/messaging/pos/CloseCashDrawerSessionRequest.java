/*
 * Closes a drawer session with notes; DoNotBleed defaults to false.
 */
package com.beldara.messaging.pos;

public class CloseCashDrawerSessionRequest {
	public long SessionID;
	public String ClosingNotes;
	public boolean DoNotBleed;
}
