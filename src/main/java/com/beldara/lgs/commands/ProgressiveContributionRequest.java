package com.beldara.lgs.commands;

/**
 * One contribution to one progressive. Amount means different things by progressive type, so check
 * the type before summing amounts.
 */
public class ProgressiveContributionRequest {
	public String ProgressiveUniqueID;  // {SiteID}-{ProgressiveConfigurationID}-{Version}
	public long GameID;
	public long Amount;	// For NOT mystery or sap progressives, this is the contribution amount
						// For mystery or sap progressives, this is the current community total balance
	public String PIN; //Mostly used to tell who the player is for SAP progressives
	public long GameTerminalID;
}
