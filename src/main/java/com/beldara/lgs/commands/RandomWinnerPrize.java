/*
 * One random-winner prize option: an amount and its multiplier.
 */
package com.beldara.lgs.commands;

public class RandomWinnerPrize {
	public long Prize;
	public long Multiplier;
}
