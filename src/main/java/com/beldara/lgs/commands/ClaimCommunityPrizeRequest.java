/*
 * Request for a player, identified by PIN, to claim a community prize.
 */
package com.beldara.lgs.commands;

public class ClaimCommunityPrizeRequest
{
	public String PIN;
	public long CommunitPrizeID;
}
