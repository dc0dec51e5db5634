/*
 * One leaderboard row: a player's first and last name, PIN and score.
 */
package com.beldara.cogas.messaging;

public class LeaderBoardEntry
{
	public String	FirstName;
	public String	LastName;
	public String	PIN;
	public int		Score;
}
