package com.beldara.messaging.pos;

public class LookupPlayerRequest {
	public String FirstName;
	public String LastName;
	public String Address;
	public String ID;	// Some other code to find a player example gov ID
	public boolean IncludeInactive; // for now set to false
	
	/**
	 * Page size, paired with Continuation, which is null on the first request.
	 */
	public int MaxResults;
	/**
	 * Initially set to null for the first request and then if set in 
	 */
	public Long Continuation; // Provided in the response data is there is a potentially full set.
}
