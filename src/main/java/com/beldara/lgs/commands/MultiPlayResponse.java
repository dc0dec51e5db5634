/*
 * Returns game play results and progressive contribution results for a batch, plus one status
 * fixed at construction.
 */
package com.beldara.lgs.commands;

public class MultiPlayResponse {
	
	public GamePlayResponse[] gamePlayResponses;
	
	public ProgressiveContributionResponse[] ProgressiveContributionResponses;
	
	public final ResponseStatus ResponseStatus;

	public MultiPlayResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
