/*
 * Bingo game summary with ID, name, abbreviation and payout percentage.
 */
package com.beldara.lgs.commands;

public class BingoGame
{
	public long GameID;
	public String GameName;
	public String Abbreviation;
	public double PayoutPercentage;
}
