/*
 * Game summary with ID, name, abbreviation and payout percentage.
 */
package com.beldara.lgs.commands;

public class Game
{
	public long GameID;
	public String GameName;
	public String Abbreviation;
	public double PayoutPercentage;
}
