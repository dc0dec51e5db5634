package com.beldara.lgs.commands;

public class ProgressiveWinRequest {

	public String ProgressiveUniqueID;	// {SiteID}-{ProgressiveConfigurationID}-{Version}
	/**
	 * The terminal sends BasePrize; Amount comes back in ProgressiveWinResponse.
	 */
	public long BasePrize;

	public String UniqueID; // for idempotency

	public long SessionID;
	public long GameTerminalID;
	public long GameID;

	public String PIN; // for SAP only
	public boolean IRSLock; // for SAP only
}
