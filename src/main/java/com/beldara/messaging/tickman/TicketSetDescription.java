/*
 * Immutable name and denomination pair; the constructor takes the name before the denomination.
 */
package com.beldara.messaging.tickman;

public class TicketSetDescription {

	public final long denomination;
	public final String name;
	
	public TicketSetDescription(String name, long denomination)
	{
		this.denomination = denomination;
		this.name = name;
	}
}
