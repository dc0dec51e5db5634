/*
 * Mutable record for one award amount, holding hit, total, bonus and free-spin counters plus a
 * list of spin stops that starts empty.
 */
package com.beldara.slot;

import java.util.ArrayList;

public class AwardInfo {
	public final long award;
	public int hits;
	public long total;
	public int bonusCount;
	public int freeSpinCount;
	public ArrayList<SpinStop> spinStops;

	public AwardInfo(long award) {
		this.award = award;
		this.spinStops = new ArrayList<SpinStop>();
	}
}
