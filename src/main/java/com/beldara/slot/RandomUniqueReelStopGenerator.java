/*
 * Draws random reel stops with no repeats and returns null once count results have been given.
 */
package com.beldara.slot;

import com.beldara.algorithms.RNG;

import java.util.HashSet;

/** Creates random reelStops
 * 
 */
public class RandomUniqueReelStopGenerator extends ReelStopGenerator {
	final short[][] reels;
	final RNG random;
	/**
	 * Each key is a string such as |3|0|7 built from the reel indexes; when the add fails on a
	 * repeated key, next draws again.
	 */
	final public HashSet<String> generatedSet;
	long count;
	public RandomUniqueReelStopGenerator(short[][] reels, long count) {
		this.reels = reels;
		// Creates its own RNG rather than taking one, unlike the other random generators.
		this.random = new RNG();
		this.generatedSet = new HashSet<String>();
		this.count = count;
	}
	public short[] next() {
		if (this.count == 0) return null;
		this.count--;;
		String description;
		short[] states = new short[this.reels.length];
		do {
			StringBuilder sb = new StringBuilder();
			for (int reelIndex = 0; reelIndex < this.reels.length; reelIndex++) {
	            states[reelIndex] = (short)this.random.nextInt(reels[reelIndex].length);
	            sb.append('|');
	            sb.append(states[reelIndex]);
	        }
			description = sb.toString();
		} while (!this.generatedSet.add(description));
		return states;
	}
}
