/*
 * Bingo game-ending pattern mask paired with a ball count.
 */
package com.beldara.lgs.commands;

public class BingoEndPattern
{
	public long Balls;
	public boolean[][] Mask;
}
