/*
 * Mutable play settings; any set type other than BASE, including null, counts as a free spin.
 */
package com.beldara.slot;

public class PlayOptions {
	public long denomination; 
	public long betLevel;
	public boolean isFreeSpin() { return this.setType != SetType.BASE; }
	public Double superMultiplier;
	public Boolean superSpin;
	public SetType setType;
	public Long counter;
	public Integer pick;
	public Integer freeSpins;
}
