/*
 * Holds a picks count together with an array of awards.
 */
package com.beldara.slot;

public class PickAward {
	public final long[] awards;
	public final int picks;
	public PickAward(int picks, long[] awards) {
		this.awards = awards;
		this.picks = picks;
	}
}
