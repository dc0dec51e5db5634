/*
 * Batches several bingo plays with progressive contributions in one request.
 */
package com.beldara.lgs.commands;

public class MultiBingoPlayRequest {
	public BingoPlayRequest[] BingoPlayRequests;

	public ProgressiveContributionRequest[] ProgressiveContributionRequests;
}
