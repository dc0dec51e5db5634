/*
 * Immutable ticket record holding an ID, an amount and a short bonusTickets value, all set once by
 * the constructor.
 */
package com.beldara.messaging.tickman;

public class BaseTicket {
	
	public final long ticketId; 
	public final long amount;
	public final short bonusTickets;
	
	public BaseTicket(long ticketId, long amount, short bonusTickets)
	{
		this.ticketId = ticketId;
		this.amount = amount;
		this.bonusTickets = bonusTickets;
	}

}
