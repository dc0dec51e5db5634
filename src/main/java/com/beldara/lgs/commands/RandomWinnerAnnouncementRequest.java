/*
 * Requests a random-winner announcement with timing, prize, multiplier and a paid-free-spins flag.
 */
package com.beldara.lgs.commands;

public class RandomWinnerAnnouncementRequest {
	public long StartsInMs;
	public long StartDateTime;
	public long Prize;
	public long Multiplier;
	public boolean PaidFreeSpins;
}
