package com.beldara.slot;

/** Creates all possible reelStops in sequential order.
 * 
 *  The rules are:
 *    - start at index 0 for all reels
 *    - increment reel 0 index while leaving other reels at index 0
 *    - keep incrementing until reel 0 reaches the maximum index
 *    - reset reel 0 index back to 0
 *    - increment reel 1 index while leaving other reels at index 0
 *    - etc., etc.
 *  
 *  eg.
 *  	reels: 0 - 0,1,2
 *  	       1 - 0,0
 *  	       2 - 0,0,0
 *  	       3 - 0,0,1,0,2
 *  	       4 - 0,0,0,0,0,0
 *  
 *  reelStops should return:       
 *  	  0,0,0,0,0
 *  	  1,0,0,0,0
 *  	  2,0,0,0,0
 *  	  0,1,0,0,0
 *  	  1,1,0,0,0
 *  	  2,1,0,0,0
 *  	  0,0,1,0,0 ...etc
 */
public class SequentialReelStopGenerator extends ReelStopGenerator {
	private final short[] reelStates;
	private final short[][] reels;
	private final long cycle;
	private long count;
	public SequentialReelStopGenerator(short[][] reels) {
		this.reels = reels;
		this.reelStates = new short[reels.length];
		// cycle is the product of all reel lengths; in the example above 3*2*3*5*6 = 540 results
		// before null. An empty reel makes it 0.
		long cycle = 1;
		for (int reelIndex = 0; reelIndex < this.reelStates.length; reelIndex++) { 
			this.reelStates[reelIndex] = (short)0;
			cycle *= this.reels[reelIndex].length;
		}
		this.cycle = cycle;
	}
	
	public short[] next() {
		if (this.count >= this.cycle) return null;
		this.count += 1;
		
		// Copies the state before advancing, so the first call returns all zeros.
		short[] states = new short[this.reels.length];
		for (int reelIndex = 0; reelIndex < this.reelStates.length; reelIndex++)
			states[reelIndex] = this.reelStates[reelIndex];
		for (int reelIndex = 0; reelIndex < this.reels.length; reelIndex++) {
			short[] reel = this.reels[reelIndex];
			// Carries like an odometer: a reel that wraps resets to 0 and the next reel moves; the
			// final wrap leaves every reel at 0.
			short state = (short)(this.reelStates[reelIndex] + 1);
			if (state < reel.length) {
				this.reelStates[reelIndex] = state;
				break;
			}
			this.reelStates[reelIndex] = 0;
		}
		return states;
	}
}
