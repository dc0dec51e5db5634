/*
 * Groups one base ticket with its bonus tickets, both final; reelStopsAwards is public and
 * mutable, and the constructor leaves it null.
 */
package com.beldara.messaging.tickets;

import com.beldara.lgs.commands.ReelStopsAward;

public class TicketPlay {

	public final Ticket BaseTicket; 
	public final Ticket[] BonusTickets;
	public ReelStopsAward[] reelStopsAwards;
	public TicketPlay(Ticket baseTicket, Ticket[] bonusTickets) {
		this.BaseTicket = baseTicket;
		this.BonusTickets = bonusTickets;
	}
	
}
