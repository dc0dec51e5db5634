/*
 * Immutable holder for a cumulative value and its array of awards.
 */
package com.beldara.slot;

public class Bin {
	final public long cumulative;
	public final long[] awards;
	public Bin(long cumulative, long[] awards) {
		this.cumulative = cumulative;
		this.awards = awards;
	}
	

}
