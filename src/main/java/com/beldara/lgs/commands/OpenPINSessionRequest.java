package com.beldara.lgs.commands;

/**
 * Same three fields as OpenPTCSessionRequest, declared in a different order.
 */
public class OpenPINSessionRequest {
	public String PIN;
	public long GameTerminalID;
	public Promotions SelectedPromotions;	// What promotions should be activated.
}
