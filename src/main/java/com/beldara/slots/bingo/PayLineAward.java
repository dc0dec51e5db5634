/*
 * Immutable pair of a pay line index and its award.
 */
package com.beldara.slots.bingo;

public class PayLineAward
{
	public final int payLineIndex;

	public final long award;

	public PayLineAward(int payLineIndex, long award)
	{
		super();

		this.payLineIndex = payLineIndex;
		this.award = award;
	}
}
