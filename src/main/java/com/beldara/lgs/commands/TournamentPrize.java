package com.beldara.lgs.commands;

/**
 * The prize for one tournament type, with amount and time kept as longs.
 */
public class TournamentPrize
{
	public TournamentType TournamentType;
	public long Amount;//in cents
	public long DateTime;//leave as unix UTC time
}
