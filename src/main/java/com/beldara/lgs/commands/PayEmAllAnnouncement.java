/*
 * Describes an announced pay-em-all: start time, countdown, start delay and prize.
 */
package com.beldara.lgs.commands;

public class PayEmAllAnnouncement {

	public long StartDateTime;
	public long StartsInMs;
	public long StartDelayMs;
	public long Prize;
}
