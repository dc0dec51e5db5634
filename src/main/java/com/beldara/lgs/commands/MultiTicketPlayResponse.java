/*
 * Returns ticket play results and progressive contribution results for a batch, plus one status
 * fixed at construction.
 */
package com.beldara.lgs.commands;

public class MultiTicketPlayResponse {
	
	public TicketPlayResponse[] TicketPlayResponses;
	
	public ProgressiveContributionResponse[] ProgressiveContributionResponses;
	
	public final ResponseStatus ResponseStatus;

	public MultiTicketPlayResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
