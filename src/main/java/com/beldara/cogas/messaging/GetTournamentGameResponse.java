/*
 * Plain data holder for one tournament game's name, score and price values, game ID, end time,
 * duration, attempt count and ordered leaderboard.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetTournamentGameResponse
{
	public String		Name;
	public int			MinimumScore;
	public long			EntryPrice;
	public long			AwardPoints;
	public long			GameID;
	public String		LocalEndDateTime;
	public long			Duration;
	public int			Attempts;

	@Description("Ordered. First entry is top.")
	public LeaderBoardEntry[]	LeaderBoardEntries;
}
