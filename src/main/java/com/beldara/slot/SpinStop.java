/*
 * Holds the immutable outcome of one spin: the end reel states plus at most the extras that one
 * constructor fills. Every other extra is null, so null means absent. isBonus reads these extras
 * to decide whether the stop was a bonus event.
 */
package com.beldara.slot;

import org.ralledor.utils.TypeUtils;

public class SpinStop {
	public final short[] end;
	public final short[] respin;
	public final Double multiplier;
	public final PickAward pickAward;
	public final WildBonusAward wildBonusAward;
	public final Boolean boost;
	public final Long progressive;
	public final int[][] iconPicks;
	public final Short specialStop;
	public final Integer progressiveIndex;

	public SpinStop(short[] end, short[] respin) {
		this.end = end;
		this.respin = respin;

		multiplier = null;
		pickAward = null;
		wildBonusAward = null;
		boost = null;
		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(short[] end, short[] respin, short specialStop, Long progressive,
			Integer progressiveIndex) {
		this.end = end;
		this.respin = respin;
		this.specialStop = specialStop;
		multiplier = null;
		pickAward = null;
		wildBonusAward = null;
		boost = null;
		this.progressive = progressive;
		iconPicks = null;
		this.progressiveIndex = progressiveIndex;
	}

	public SpinStop(short[] end, short[] respin, int[][] iconPicks) {
		this.end = end;
		this.respin = respin;
		multiplier = null;
		pickAward = null;
		wildBonusAward = null;
		boost = null;
		progressive = null;
		this.iconPicks = iconPicks;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(short[] end, double multiplier) {
		this.end = end;
		respin = null;
		// A multiplier of 1.0 or below is stored as null; 2.5 is kept and 1.0 becomes null.
		this.multiplier = multiplier <= 1.0 ? null : multiplier;
		pickAward = null;
		wildBonusAward = null;
		boost = null;
		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(short[] end, Boolean boost) {
		this.end = end;
		respin = null;
		multiplier = null;
		pickAward = null;
		wildBonusAward = null;
		this.boost = boost;
		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(PickAward pickAward, short[] end) {
		this.end = end;
		respin = null;
		multiplier = null;
		this.pickAward = pickAward;

		wildBonusAward = null;
		boost = null;

		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(WildBonusAward award, short[] end) {
		this.end = end;
		respin = null;
		multiplier = null;
		pickAward = null;

		wildBonusAward = award;
		boost = null;

		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(short[] end) {
		this.end = end;
		respin = null;
		multiplier = null;
		pickAward = null;
		wildBonusAward = null;
		boost = null;

		progressive = null;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(long progressive, short[] end, double multiplier) {
		this.end = end;
		respin = null;
		this.multiplier = multiplier <= 1.0 ? null : multiplier;
		pickAward = null;
		wildBonusAward = null;
		boost = null;
		this.progressive = progressive;
		iconPicks = null;
		specialStop = null;
		progressiveIndex = null;
	}

	public SpinStop(long progressive, short[] end) {
		// Passes a multiplier of 1.0, which is stored as null.
		this(progressive, end, 1.0);
	}

	/**
	 * Respin, a multiplier above 1, pick award, wild bonus award, a true boost, or icon picks each
	 * make a bonus. A progressive amount or a special stop alone does not.
	 */
	public boolean isBonus() {
		if (respin != null)
			return true;
		else if (multiplier != null && multiplier > 1.0)
			return true;
		else if (pickAward != null)
			return true;
		else if (wildBonusAward != null)
			return true;
		else if (TypeUtils.isTrue(boost))
			return true;
		else if (iconPicks != null)
			return true;
		else
			return false;
	}
}
