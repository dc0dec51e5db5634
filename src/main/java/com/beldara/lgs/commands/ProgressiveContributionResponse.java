package com.beldara.lgs.commands;

/**
 * Returns the Balance of the progressive that was contributed to, with the status fixed at
 * construction.
 */
public class ProgressiveContributionResponse {
	
	public long Balance;	// Remember that Balance will be in incremental displays. Those balance display, rules, increment transitions etc. must be handled by 
							// Management terminal. Where GameTerminals get is the seed + community contributions. 

	public final ResponseStatus ResponseStatus;

	public ProgressiveContributionResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
