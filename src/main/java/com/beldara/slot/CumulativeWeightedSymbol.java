/*
 * Pairs a symbol number with a cumulative weight held by CumulativeWeight, forming one entry of a
 * weighted reel.
 */
package com.beldara.slot;

import com.beldara.algorithms.CumulativeWeight;

public class CumulativeWeightedSymbol extends CumulativeWeight {
	final public short symbolNumber;
	public CumulativeWeightedSymbol(short symbolNumber, int cumulativeWeight) {
		super(cumulativeWeight);
		this.symbolNumber = symbolNumber;
	}
}
