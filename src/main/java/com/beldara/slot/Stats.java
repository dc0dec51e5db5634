/*
 * Accumulates play counters for one game. update and getSnapshot share the object's lock, so a
 * snapshot never shows a half-applied spin.
 */
package com.beldara.slot;

public class Stats implements Cloneable {
	public long spins;
	public long freeSpinPlays;

	public long in;
	public long out;

	public long hits;

	public long freeSpins;
	public long freeSpinHits;

	public long bonusHits;

	public long progressiveHits;
	public long progressiveOut;

	public final Long gameID;
	public final String abbreviation;
	public String[] aliases;

	public Stats(Long gameID, String abbreviation) {
		this.gameID = gameID;
		this.abbreviation = abbreviation;
		this.aliases = null;
	}

	public Stats(String abbreviation) {
		this(null, abbreviation);
	}

	/**
	 * Stake is counted only on paid spins as in × denomination × betLevel; 25 × 1 × 2 adds 50.
	 * award.spinStop must be non-null.
	 */
	public synchronized void update(long denominition, long betLevel, long in, SpinStopAward award,
			boolean freeSpin) {
		spins += 1;

		out += award.award;
		if (freeSpin)
			freeSpinPlays += 1;
		else
			this.in += (in * denominition * betLevel);

		if (award.award > 0)
			hits += 1;

		if (award.freeSpins > 0) {
			freeSpinHits += 1;
			freeSpins += award.freeSpins;
		}

		if (award.spinStop.isBonus())
			bonusHits += 1;

		// A hit is detected from the stop's progressive value, but the amount added comes from the
		// award's progressive field.
		if (award.spinStop.progressive != null && award.spinStop.progressive > 0) {
			progressiveHits += 1;
			progressiveOut += award.progressive;
		}
	}

	public synchronized Stats getSnapshot() {
		try {
			// Object.clone is shallow, so the aliases array is shared with the copy.
			return (Stats) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// Stats implements Cloneable, so Object.clone does not throw here.
			throw new RuntimeException();
		}
	}
}
