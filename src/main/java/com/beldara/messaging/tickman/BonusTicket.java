/*
 * Immutable bonus ticket record holding a ticket ID and an amount.
 */
package com.beldara.messaging.tickman;

public class BonusTicket {

	public final long ticketId; 
	public final long amount;
	
	public BonusTicket(long ticketId, long amount)
	{
		this.ticketId = ticketId;
		this.amount = amount;
	}
	
}
