/*
 * Immutable pairing of an integer count with an award amount.
 */
package com.beldara.slot;

public class CountAward {
	public final int count;
	public final long award;
	public CountAward(int count, long award) {
		this.count = count;
		this.award = award;
	}
}
