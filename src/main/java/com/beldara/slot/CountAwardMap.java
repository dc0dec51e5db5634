/*
 * Uses the count directly as an index into the award array.
 */
package com.beldara.slot;

public class CountAwardMap {
	private final long[] awards;
	public CountAwardMap(long ... pays) {
		this.awards = pays;
	}
	/**
	 * A count at or past the array length throws, and so does a negative count.
	 */
	public long getAward(int count) {
		if (count < awards.length) 
			return awards[count];
		throw new RuntimeException();
	}
	public long[] getAwards() {
		return this.awards;
	}
}
