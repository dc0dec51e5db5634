/*
 * Produces an endless stream of reel stops, choosing each reel's index with RNG.pickRandomIndex
 * over that reel's cumulative-weight entries.
 */
package com.beldara.slot;

import com.beldara.algorithms.RNG;

/** Creates weighted random reelStops
 * 
 */
public class RandomWeightedReelStopGenerator extends ReelStopGenerator {
	final CumulativeWeightedSymbol[][] reels;
	final RNG random;
	public RandomWeightedReelStopGenerator(RNG random, CumulativeWeightedSymbol[][] reels) {
		this.reels = reels;
		this.random = random;
	}
	public short[] next() {
		// Builds a new array on every call and never returns null.
		short[] states = new short[this.reels.length];
		for (int reelIndex = 0; reelIndex < this.reels.length; reelIndex++) {
            states[reelIndex] = (short)this.random.pickRandomIndex(this.reels[reelIndex]);
        }
		return states;
	}
}
