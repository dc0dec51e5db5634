/*
 * Holds an immutable prize bound to a symbol, by both its number and its name, with an amount and
 * a progressive flag.
 */
package com.beldara.slot;

public class SpecialPrize {
	public final String symbol;
	public final long amount;
	public final short symbolNumber;
	public final boolean progressive;

	public SpecialPrize(short symbolNumber, String symbol, long amount, boolean progressive)
	{
		this.symbol = symbol;
		this.symbolNumber = symbolNumber;
		this.amount = amount;
		this.progressive = progressive;
	}
}
