/*
 * Announces a pay-em-all with its total, player and offline prize amounts and its start timing.
 */
package com.beldara.lgs.commands;

public class PayEmAllAnnouncementRequest {
	public long TotalPrize;	
	public long PlayerPrize;
	public long OffLinePrize; //From progressives
	public long StartDateTime;
	public long StartsInMs;
}
