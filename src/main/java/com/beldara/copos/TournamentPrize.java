/*
 * Holds a tournament prize's name, tournament ID and points.
 */
package com.beldara.copos;

public class TournamentPrize
{
	public String name;

	public Long tournamentID;

	public Long points;

}
