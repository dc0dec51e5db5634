/*
 * Announces a random-winner event: start time, countdown, delay, prize and multiplier.
 */
package com.beldara.lgs.commands;

public class RandomWinnerAnnouncement {

	public long StartDateTime;
	public long StartsInMs;
	public long StartDelayMs;
	public long Prize;
	public long Multiplier;
}
