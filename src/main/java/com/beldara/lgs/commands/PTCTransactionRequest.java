package com.beldara.lgs.commands;

public class PTCTransactionRequest {
	
	public long GameTerminalID;	// If IssuePTC: This is the Game Terminal that issued the PTC
								// If RedeemPTC: This is the Game Terminal that is going to receive the PTC credits.
	
	public long SessionID;

	/**
	 * The ticket code string, for both issue and redeem.
	 */
	public String PTC;
}
