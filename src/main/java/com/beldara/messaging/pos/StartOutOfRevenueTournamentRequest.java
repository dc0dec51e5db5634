/*
 * Tournament start parameters: prize, start delay, duration and tournament type.
 */
package com.beldara.messaging.pos;

import com.beldara.lgs.commands.TournamentType;

public class StartOutOfRevenueTournamentRequest {
	public long Prize;
	public long StartDelayS;
	public long DurationS;
	public TournamentType TournamentType;
}
