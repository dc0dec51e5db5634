/*
 * Pushes a progressive's Balance for one game and round, keyed by the composite progressive ID.
 */
package com.beldara.lgs.commands;

public class ProgressiveBalanceUpdateRequest {
	
	public String ProgressiveUniqueID;	// {SiteID}-{ProgressiveConfigurationID}-{Version}
	public long GameID;
	public long Balance;
	public long RoundID;
}
