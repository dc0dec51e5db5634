package com.beldara.slot;

/** Creates reelStops that generate large awards more quickly
 * 
 *  Each reel covered by the award line starts at its first stop showing the
 *  award line value and moves on to its next such stop when it advances.
 *  Reels past the end of the award line start at index 0 and move one stop when they advance.
 *  The first reel advances on every call; each later reel advances when the one before it wraps.
 */
public class AwardLineReelStopGenerator extends ReelStopGenerator {
	private final short[] reelStates;
	private final short[][] reels;
	private final long cycle;
	private final short[] awardLine;
	private long count;
	
	public AwardLineReelStopGenerator(short[][] reels, short[] awardLine) {
		this.reels = reels;
		this.reelStates = new short[reels.length];
		this.awardLine = awardLine;
		// cycle is the number of matching stops on each award line reel times the full length of
		// every other reel. With 2 and 1 matches and a third reel of length 4, cycle is 2*1*4 = 8.
		long cycle = 1;
		for (int reelIndex = 0; reelIndex < reelStates.length; reelIndex++) { 
			if (reelIndex < awardLine.length) {
				int count = 0;
				for (int i = 0; i < this.reels[reelIndex].length; i++) {
					short number = this.reels[reelIndex][i];
					if (number == awardLine[reelIndex]) {
						if (count == 0) this.reelStates[reelIndex] = (short)i;
						count++;
					}
				}
				// A covered reel with no matching stop gives count 0, so cycle becomes 0 and next
				// returns null at once.
				cycle *= count;
			}
			else {
				this.reelStates[reelIndex] = (short)0;
				cycle *= this.reels[reelIndex].length;
			}
		}
		this.cycle = cycle;
	}
	
	public short[] next() {
		// Returns null once cycle results have been handed out.
		if (this.count >= this.cycle) return null;
		this.count += 1;
		
		// Copies the states before advancing, so the first call returns the starting stops.
		short[] states = new short[reels.length];
		for (int reelIndex = 0; reelIndex < reelStates.length; reelIndex++)
			states[reelIndex] = reelStates[reelIndex];
		for (int reelIndex = 0; reelIndex < reels.length; reelIndex++) {
			if (reelIndex < awardLine.length) {
				short awardNumber = awardLine[reelIndex]; 
				short[] reel = reels[reelIndex];
				int length = reel.length;
				int baseState = reelStates[reelIndex];
				for(int offset = 0; offset < length; offset++) {
					// Wraps around the reel; with a single match the search comes back to the same
					// stop.
					int state = (baseState + offset + 1) % length;
					if (reel[state] == awardNumber) {
						reelStates[reelIndex] = (short)state;
						if (state > baseState) return states;
						break;
					}
				}
			}
			else {
				reelStates[reelIndex] = (short)((reelStates[reelIndex] + 1) % reels[reelIndex].length);
				if (reelStates[reelIndex] != 0) return states;
			}
		}
		return states;
	}
}
