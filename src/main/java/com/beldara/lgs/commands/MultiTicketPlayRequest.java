/*
 * Batches several ticket plays with progressive contributions in one request.
 */
package com.beldara.lgs.commands;

public class MultiTicketPlayRequest {
	public TicketPlayRequest[] TicketPlayRequests;

	public ProgressiveContributionRequest[] ProgressiveContributionRequests;
}
