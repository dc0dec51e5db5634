/*
 * Reports a tournament's id, type, prize, players and its creation, start and end times in Unix
 * UTC, plus a status fixed by the constructor.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class TournamentStatusResponse
{
	public final ResponseStatus ResponseStatus;
	
	public long TournamentID;
	
	@Description("Unix UTC format")
	public long Created;
	
	/**
	 * Started and Ended are boxed and may stay null, while Created is a primitive that defaults to
	 * 0.
	 */
	@Description("Unix UTC format")
	public Long Started;
	
	@Description("Unix UTC format")
	public Long Ended;
	
	public TournamentType TournamentType;
	public long Prize;
	public TournamentPlayer[] Players;
	
	public TournamentStatusResponse(ResponseStatus responseStatus)
	{
		this.ResponseStatus = responseStatus;
	}
}
