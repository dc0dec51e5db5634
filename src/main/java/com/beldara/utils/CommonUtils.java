/*
 * Converts slot-engine award results into command-layer award objects, and also offers two small
 * string helpers for phone numbers and PINs. Every monetary amount is scaled by multiplier × rate.
 * The spin-stop conversion passes pick and wild-bonus awards to the two pick-award conversions, so
 * all amounts go through the same scaling.
 */
package com.beldara.utils;

import com.beldara.lgs.commands.PickAward;
import com.beldara.lgs.commands.ReelStopsAward;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.WildBonusAward;

public class CommonUtils {

	/**
	 * Returns null for null input. Each award value is multiplied by multiplier and then by rate,
	 * e.g. 5 × 2 × 100 = 1000. A product beyond the long range wraps around.
	 */
	public static PickAward convert(com.beldara.slot.PickAward award, long multiplier, long rate) {
		if (award == null)
			return null;
		PickAward retVal = new PickAward();
		retVal.Picks = award.picks;
		retVal.Awards = new long[award.awards.length];
		for (int i = 0; i < award.awards.length; i++) {
			retVal.Awards[i] = award.awards[i] * multiplier * rate;
		}
		return retVal;
	}
	
	/**
	 * Picks is set to the number of awards, because this source carries no separate pick count.
	 */
	public static PickAward convert(WildBonusAward award, long multiplier, long rate) {
		if (award == null)
			return null;
		PickAward retVal = new PickAward();
		retVal.Picks = award.awards.length;
		retVal.Awards = new long[award.awards.length];
		for (int i = 0; i < award.awards.length; i++) {
			retVal.Awards[i] = award.awards[i] * multiplier * rate;
		}
		return retVal;
	}	

	/**
	 * Award, free spins and stop flags are copied unchanged; only the progressive and pick amounts
	 * are scaled. At most one of pick award, wild bonus award or icon picks is carried over,
	 * checked in that order. spinAward and its spinStop must be non-null.
	 */
	public static ReelStopsAward convert(SpinStopAward spinAward, long multiplier, long rate) {
		ReelStopsAward reelStopsAward = new ReelStopsAward();
		reelStopsAward.Award = spinAward.award;
		reelStopsAward.FreeSpins = spinAward.freeSpins;
		reelStopsAward.SuperMultiplier = spinAward.superMultiplier;
		reelStopsAward.Multiplier = spinAward.spinStop.multiplier;
		reelStopsAward.Respin = spinAward.spinStop.respin;
		reelStopsAward.EndSpin = spinAward.spinStop.end;
		reelStopsAward.specialStop = spinAward.spinStop.specialStop;
		if (spinAward.spinStop.progressive != null)
			reelStopsAward.Progressive = spinAward.spinStop.progressive * multiplier * rate;
		if (spinAward.spinStop.pickAward != null)
			reelStopsAward.PickAward = CommonUtils.convert(spinAward.spinStop.pickAward, multiplier, rate);
		else if (spinAward.spinStop.wildBonusAward != null)
			reelStopsAward.PickAward = CommonUtils.convert(spinAward.spinStop.wildBonusAward, multiplier, rate);
		else if (spinAward.spinStop.iconPicks != null) {
			reelStopsAward.IconPicks = spinAward.spinStop.iconPicks;
		}
		return reelStopsAward;
	}

	/**
	 * Keeps only the ASCII digits 0–9, e.g. "(555) 123-4567" becomes "5551234567". Null yields
	 * null, and a string with no digits yields "".
	 */
	public static String sanitizePhoneNUmber(String phone) {
		if (phone == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			switch (c) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Masks every character except the last three, e.g. "123456" becomes "***456". A PIN shorter
	 * than three characters makes substring throw.
	 */
	public static String buildPartialPIN(String PIN) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<PIN.length()-3; i++ )
			sb.append('*');
		sb.append(PIN.substring(PIN.length()-3, PIN.length()));
		return sb.toString();
	}
}
