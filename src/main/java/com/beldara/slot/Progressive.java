/*
 * Mutable settings for a progressive prize: multipliers, pay lines, contribution ratio, prize
 * indexes, reset values and abbreviation.
 */
package com.beldara.slot;

public class Progressive {
	public double[] multipliers;
	public int[] payLines;
	public double contributionRatio; 
	public long[] prizeIndexes;
	public long resetValue;
	public long[] resetValues;
	public String abbreviation;

}
