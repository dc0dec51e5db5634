package com.beldara.lgs.commands;

/**
 * Same fields as OpenPINSessionRequest; only the session type differs.
 */
public class OpenPTCSessionRequest {
	public long GameTerminalID;
	public String PIN;
	public Promotions SelectedPromotions;	// What promotions should be activated.
}
