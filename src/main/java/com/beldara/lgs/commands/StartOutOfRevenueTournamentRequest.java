/*
 * Asks to start a tournament from a countdown and duration in seconds, with creator user, prize
 * and type.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class StartOutOfRevenueTournamentRequest {
	@Description("Start delay (countdown) in seconds")
	public long StartDelayS;
	public long DurationS;
	public long CreatorUserID;
	public long Prize;
	public TournamentType TournamentType;
}
