/*
 * Holds wild bonus amounts; the array passed in is kept by reference.
 */
package com.beldara.slot;

public class WildBonusAward {
	public final long[] awards;

	public WildBonusAward(long[] awards) {
		this.awards = awards;
	}
}
