/*
 * Pairs a wild bonus award amount with a cumulative weight, which is passed to the
 * CumulativeWeight constructor.
 */
package com.beldara.slot;

import com.beldara.algorithms.CumulativeWeight;

public class WildBonusAwardCumulativeWeight extends CumulativeWeight {
	public final long award;
	
	public WildBonusAwardCumulativeWeight(long award, int cumulativeWeight) {
		super(cumulativeWeight);
		
		this.award = award;
	}
}
