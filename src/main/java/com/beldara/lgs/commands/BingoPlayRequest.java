/*
 * Request for a bingo play with stake, line and denomination details, optional card numbers, and
 * debug overrides.
 */
package com.beldara.lgs.commands;

public class BingoPlayRequest
{
	/**
	 * The boxed Debug and PlayFreeSpinsImmediately fields can be null, which tells "not supplied"
	 * apart from false or zero, unlike the primitive fields that always carry a value.
	 */
	public Boolean DebugFreeSpins;
	public Long DebugAward;
	public Boolean DebugBonus;
	public Boolean DebugProgressive;
	public Double DebugMultiplier;
	public Long DebugDelay;
	public Boolean DebugContinueNoQuorumPlay;
	public Boolean PlayFreeSpinsImmediately;
	public long SessionID;
	public long GameTerminalID;
	public long GameID;
	public String PIN;
	public long Denomination;
	public long Sales;
	public long Won;
	public int LinesPlayed;
	public long CreditsPerLinesPlayed;
	public String UniqueID;
	public Promotions SelectedPromotions;
	public boolean suppressAntee;
	public String GroupUniqueID;
	public boolean debugStartTournament;
	public boolean FreeSpin;
	public boolean SuperSpin;

	public byte[][] CardNumbers;

}
