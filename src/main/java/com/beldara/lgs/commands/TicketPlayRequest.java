package com.beldara.lgs.commands;

public class TicketPlayRequest {
	public long SessionID;	//session of the PIN that will be doing the debit
	public long GameTerminalID;
	public long GameID;
	public String PIN;	//PIN that will be debitted
	public long Denomination;
	public long Sales;//amount debitted
	public long Won;//amount of money won wheter is cash or points
	public int LinesPlayed;//lines being played
	public long CreditsPerLinesPlayed;//credits bet 
	public String UniqueID;//used to identify tickets
	public Promotions SelectedPromotions;
	public boolean FreeSpin;//if set to true the system will take it as free spin and won't debit any cash to the card, though subject to send new PTC accordingly
	public boolean SuperSpin;
	public boolean suppressAntee;
	public boolean debugStartTournament;
	public boolean OutOfRevenue;
	/**
	 * option and wildChoice are boxed Integer and can be null. The primitive fields always hold a
	 * value, zero or false by default.
	 */
	public Integer option;
	public Integer wildChoice;
}
