/*
 * Tournament snapshot: ID, type, prize, timing and participating players, after base status.
 */
package com.beldara.messaging.pos;

import com.beldara.lgs.commands.TournamentPlayer;
import com.beldara.lgs.commands.TournamentType;

import org.ralledor.annotations.Description;

public class TournamentStatusResponse extends BaseResponse {

	public long TournamentID;

	@Description("Unix UTC format")
	public long Created;

	/**
	 * Started and Ended are boxed, unlike Created, so either may be null.
	 */
	@Description("Unix UTC format")
	public Long Started;

	@Description("Unix UTC format")
	public Long Ended;

	public TournamentType TournamentType;
	public long Prize;

	public TournamentPlayer[] Players;

	public TournamentStatusResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}
}
