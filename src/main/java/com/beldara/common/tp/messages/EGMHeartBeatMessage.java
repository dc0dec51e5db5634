/*
 * Request carrying just vendor and EGM IDs, with no session.
 */
package com.beldara.common.tp.messages;

public class EGMHeartBeatMessage extends Request
{
	public long VendorID;
	public long EGMID;
}
