/*
 * A progressive tournament prize amount with its community ratio, held as a double.
 */
package com.beldara.lgs.commands;

public class ProgressiveTournamentPrize {
	public long Prize;
	public double CommunityRatio;
}
