/*
 * Returns bingo play results and progressive contribution results for a batch, plus one status
 * fixed at construction.
 */
package com.beldara.lgs.commands;

public class MultiBingoPlayResponse {
	
	public BingoPlayResponse[] BingoPlayResponses;
	
	public ProgressiveContributionResponse[] ProgressiveContributionResponses;
	
	public final ResponseStatus ResponseStatus;

	public MultiBingoPlayResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
