/*
 * Immutable record of an array of short numbers with its award and hit count.
 */
package com.beldara.slot;

public class LineAward {
	final public short[]numbers;
	final public long award;
	final public int hits;
	public LineAward(short[]numbers, long award, int hits) {
		this.numbers = numbers;
		this.award = award;
		this.hits = hits;
	}
}
