/*
 * Bingo card pattern that pays Award when matched within the ball limit.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class BingoAwardPattern
{
	@Description("mask array mask[row][column]")
	public boolean[][] PatternMask;
	public long Award;
	@Description("Award only if pattern is achieved with MaximumBalls or less.")
	public int MaximumBalls;
	public String Name;
}
