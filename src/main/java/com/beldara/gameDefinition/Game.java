/*
 * Immutable game record, holding ID, name, abbreviation and payout percentage, that GameCache
 * builds from one database row.
 */
package com.beldara.gameDefinition;

public class Game
{
	public final String name;
	public final String abbreviation;
	public final double payoutPercentage;
	public final long gameID;

	public Game(
		long gameID,
		String name,
		String abbreviation,
		double payoutPercentage)
	{
		this.gameID = gameID;
		this.name = name;
		this.abbreviation = abbreviation;
		this.payoutPercentage = payoutPercentage;
	}

}
