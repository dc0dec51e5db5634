/*
 * Batches several game plays with progressive contributions in one request.
 */
package com.beldara.lgs.commands;

public class MultiPlayRequest {
	
	public GamePlayRequest[] GamePlayRequests;

	public ProgressiveContributionRequest[] ProgressiveContributionRequests;
}
