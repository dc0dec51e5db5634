/*
 * Returns reel football play results and progressive contribution results for a batch, plus one
 * status fixed at construction.
 */
package com.beldara.lgs.commands;

public class MultiReelFootballPlayResponse {
	
	public ReelFootballPlayResponse[] ReelFootballPlayResponses;
	
	public ProgressiveContributionResponse[] ProgressiveContributionResponses;
	
	public final ResponseStatus ResponseStatus;

	public MultiReelFootballPlayResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
