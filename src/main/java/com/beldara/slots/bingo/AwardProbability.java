/*
 * Immutable holder that pairs a ball count with an award amount and the probability of that award.
 */
package com.beldara.slots.bingo;

public class AwardProbability
{
	public final int balls;
	public final long award;
	public final double probability;

	public AwardProbability(int balls, long award, double probability)
	{
		this.balls = balls;
		this.award = award;
		this.probability = probability;
	}
}
