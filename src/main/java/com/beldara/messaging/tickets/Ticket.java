/*
 * Immutable ticket record pairing a ticket ID with its award amount.
 */
package com.beldara.messaging.tickets;

public class Ticket {

	public final long TicketId; 
	public final long Award;
	
	public Ticket(long ticketId, long award) {
		this.TicketId = ticketId;
		this.Award = award;
	}
}
