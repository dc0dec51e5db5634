/*
 * Holds a scatter count and per-reel flags of where scatters landed.
 */
package com.beldara.slots.bingo;

public class ScatterResult {

	public final boolean[] scatterReels;
	public final int numberOfScatters;

	public ScatterResult(final int numberOfScatters, final boolean[] scatterReels) {
		this.scatterReels = scatterReels;
		this.numberOfScatters = numberOfScatters;
	}
}
