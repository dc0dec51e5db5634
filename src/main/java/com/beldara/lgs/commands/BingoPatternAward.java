/*
 * Names one bingo pattern achieved on a card and its award.
 */
package com.beldara.lgs.commands;

public class BingoPatternAward
{
	public String BingoPatternName;
	public long Award;

}
