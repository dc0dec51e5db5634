/*
 * Batches several reel football plays with progressive contributions in one request.
 */
package com.beldara.lgs.commands;

public class MultiReelFootballPlayRequest {
	
	public ReelFootballPlayRequest[] ReelFootballPlayRequests;

	public ProgressiveContributionRequest[] ProgressiveContributionRequests;
}
