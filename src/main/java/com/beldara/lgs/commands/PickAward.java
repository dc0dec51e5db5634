package com.beldara.lgs.commands;

public class PickAward {
	/**
	 * Nothing here ties Picks to the length of Awards.
	 */
	public long[] Awards;
	public int Picks;	// Number of Awards player is allowed to choose
}
