/*
 * Pairs a SpinStop with its payout, free spins, progressive amount, optional super multiplier and
 * set type. The shorter constructors chain down, defaulting setType and superMultiplier to null
 * and progressive to 0.
 */
package com.beldara.slot;

public class SpinStopAward {
	public final SpinStop spinStop;
	public final long award;
	public final Double superMultiplier;
	public final long freeSpins;
	public final long progressive;
	public final SetType setType;

	public SpinStopAward(SetType setType, SpinStop spinStops, long award, long freeSpins,
			long progressive,
			Double superMultiplier) {
		spinStop = spinStops;
		this.award = award;
		this.superMultiplier = superMultiplier;
		this.freeSpins = freeSpins;
		this.progressive = progressive;
		this.setType = setType;
	}

	public SpinStopAward(SpinStop spinStops, long award, long freeSpins, long progressive,
			Double superMultiplier) {
		this(null, spinStops, award, freeSpins, progressive, superMultiplier);
	}
	
	public SpinStopAward(SpinStop spinStops, long award, long freeSpins,
			Double superMultiplier) {
		this(null, spinStops, award, freeSpins, 0, superMultiplier);
	}

	public SpinStopAward(SpinStop spinStops, long award, long freeSpins) {
		this(spinStops, award, freeSpins, null);
	}
}
