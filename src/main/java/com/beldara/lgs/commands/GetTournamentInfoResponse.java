/*
 * Reports a tournament's player ranks, end values, balances and prize, using boxed types so that
 * each can be null.
 */
package com.beldara.lgs.commands;

public class GetTournamentInfoResponse {
	/**
	 * Not final here, so it can be reassigned after construction.
	 */
	public ResponseStatus ResponseStatus;
	public PlayerRank[] PlayerRanks;
	public Long Ended;
	public Long EndedAgoMs;
	public Long CashableBalance;
	public Long NonCashableBalance;
	public Long GenericBalance;
	public Long Prize;

	public GetTournamentInfoResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
