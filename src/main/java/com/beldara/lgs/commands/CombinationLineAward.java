/*
 * Award paid for one combination of symbol numbers on a line.
 */
package com.beldara.lgs.commands;

public class CombinationLineAward
{
	public short[] SymbolNumbers;
	public long Award;
}
