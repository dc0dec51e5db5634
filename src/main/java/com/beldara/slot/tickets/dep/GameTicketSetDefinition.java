/*
 * Required ticket set by name and denomination; the controller builds one generator per line count
 * from 1 to maxLines.
 */
package com.beldara.slot.tickets.dep;

public class GameTicketSetDefinition
{
	public final String name;
	
	public final long denomination;
	
	public final long maxLines;

	public GameTicketSetDefinition(long maxLines,String name,long denomination)
	{
		this.denomination=denomination;
		this.name=name;
		this.maxLines=maxLines;
	}	
}
