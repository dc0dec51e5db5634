/*
 * Names, by TournamentID, the tournament whose details are requested.
 */
package com.beldara.lgs.commands;

public class GetTournamentInfoRequest {
	public long TournamentID;
}
