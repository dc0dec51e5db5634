/*
 * Produces an endless stream of reel stops, drawing each reel's index with RNG.nextInt over that
 * reel's length; it never returns null.
 */
package com.beldara.slot;

import com.beldara.algorithms.RNG;

/** Creates random reelStops
 * 
 */
public class RandomReelStopGenerator extends ReelStopGenerator {
	final short[][] reels;
	final RNG random;
	public RandomReelStopGenerator(RNG random, short[][] reels) {
		this.reels = reels;
		this.random = random;
	}
	/**
	 * Builds a new array on every call, so callers can keep each result.
	 */
	public short[] next() {
		short[] states = new short[this.reels.length];
		for (int reelIndex = 0; reelIndex < this.reels.length; reelIndex++) {
            int length = reels[reelIndex].length;
            states[reelIndex] = (short)this.random.nextInt(length);
        }
		return states;
	}
}
